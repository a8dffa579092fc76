package com.mirenor.Mirenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Play offline against the computer: the player plays a move the board offers, and the computer answers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OfflineGameTest {
	@Test
	public void aMoveIsPlayedAndTheComputerAnswers() throws Exception {
		Robolectric.buildActivity(MainMenuActivity.class).setup();
		for (String choice : new String[] {"Play offline", "Computer", "Newbie", "US"}) tap(choice);
		GameBoardActivity board = Robolectric.buildActivity(GameBoardActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		TextView bag = board.findViewById(R.id.turninfo_txt1);
		TextView computer = board.findViewById(R.id.tvUser2Score);
		assertEquals("Tiles in bag: 73", bag.getText().toString());

		tap("Possible moves");
		tap("[A-Za-z]+ \\(\\d+\\)");
		String play = ((TextView) board.findViewById(R.id.btnPlayMove)).getText().toString();
		tap("Play \\(\\d+\\)");
		assertEquals(play.replaceAll("\\D", ""), ((TextView) board.findViewById(R.id.tvUser1Score)).getText().toString());
		for (int i = 0; i < 200 && computer.getText().toString().equals("0"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(Integer.parseInt(computer.getText().toString()) > 0);
		assertTrue(bag.getText().toString().startsWith("Tiles in bag: "));
	}

	/** A finger's tap on the topmost view on screen (dialogs included) whose text matches regex; then time passes. */
	@SuppressWarnings("unchecked")
	private static void tap(String regex) throws Exception {
		Class<?> g = Class.forName("android.view.WindowManagerGlobal");
		Field f = g.getDeclaredField("mViews");
		f.setAccessible(true);
		List<View> windows = (List<View>) f.get(g.getMethod("getInstance").invoke(null));
		View target = null;
		for (int w = windows.size() - 1; w >= 0 && target == null; w--) {
			java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(List.of(windows.get(w)));
			while (!views.isEmpty() && target == null) {
				View v = views.poll();
				if (!v.isShown()) continue;
				if (v instanceof TextView && ((TextView) v).getText().toString().trim().matches(regex)) target = v;
				for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
			}
		}
		int[] at = new int[2];
		target.getLocationInWindow(at);
		float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		target.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		target.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
