package com.mirenor.Mirenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the phone's and the user's part. It starts the game server stand-in, starts the launcher activity
 * that the manifest names, as a phone's launcher would, then carries out the steps of -Dapp.steps, separated by ';':
 * "tap NAME" (a view by id name, else by its text), "type NAME TEXT", "back", "wait SECONDS". After each step it prints
 * the resumed activity and the texts on screen, and writes target/app-run/N-step.png.
 * Run: mvn -q test -Dtest=AppRun -Dapp.steps="wait 3;tap Play offline"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private int step;

	@Test
	public void run() throws Exception {
		server.GameServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		start(launch);
		show("start");
		String steps = System.getProperty("app.steps", "");
		for (String s : steps.split(";")) {
			s = s.trim();
			if (s.isEmpty()) continue;
			String[] p = s.split(" ", 2);
			switch (p[0]) {
				case "tap": tap(p[1]); break;
				case "type": String[] q = p[1].split(" ", 2); ((EditText) find(q[0])).setText(q[1]); break;
				case "back": top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					top().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)); break;
				case "wait": break;
				default: throw new IllegalArgumentException("unknown step: " + s);
			}
			settle(p[0].equals("wait") ? Double.parseDouble(p[1]) : 0.5);
			show(s);
		}
	}

	/** Lets time pass on the main looper (and real time for the app's worker threads), then follows the activities. */
	private void settle(double seconds) throws Exception {
		for (int i = 0; i < (int) Math.ceil(seconds * 10); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			follow();
		}
	}

	/** What the system does between steps: start the activities the app asked for, close the finished ones. */
	private void follow() {
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) start(next);
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (!stack.get(i).get().isFinishing()) continue;
			boolean wasTop = i == stack.size() - 1;
			ActivityController<? extends Activity> done = stack.remove(i);
			Activity finished = done.get();
			if (wasTop) done.pause().stop();
			done.destroy();
			if (!wasTop || stack.isEmpty()) continue;
			if (shadowOf(finished).getResultIntent() != null || shadowOf(finished).getResultCode() != 0)
				shadowOf(top()).receiveResult(finished.getIntent(),
						shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
			stack.get(stack.size() - 1).restart().resume();
		}
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent) {
		try {
			if (intent.getComponent() == null) return; // another app's screen (mail, browser, share)
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			for (ActivityController<? extends Activity> a : stack)
				if (a.get().getClass() == cls && (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
					if (a.get() == top()) return;
					stack.get(stack.size() - 1).pause().stop(); // the existing screen comes to the front
					stack.remove(a);
					stack.add(a);
					a.newIntent(intent).restart().resume();
					return;
				}
			if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
			stack.add(Robolectric.buildActivity(cls, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/** The windows on screen, bottom first: the activity, then dialogs and popups. */
	@SuppressWarnings("unchecked")
	private List<View> windows() throws Exception {
		Class<?> g = Class.forName("android.view.WindowManagerGlobal");
		Object global = g.getMethod("getInstance").invoke(null);
		Field f = g.getDeclaredField("mViews");
		f.setAccessible(true);
		List<View> all = new ArrayList<>();
		for (View v : (List<View>) f.get(global)) {
			Context c = v.getContext();
			while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
			boolean below = false;
			for (ActivityController<? extends Activity> a : stack)
				if (a.get() != top() && a.get().getWindow().peekDecorView() == v) below = true;
			if (v.isShown() && v.getWidth() > 0 && !below && (!(c instanceof Activity) || c == top())) all.add(v);
		}
		return all;
	}

	private View find(String name) throws Exception {
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
		List<View> w = windows();
		for (int i = w.size() - 1; i >= 0; i--) {
			View v = id != 0 ? w.get(i).findViewById(id) : null;
			if (v == null) v = byText(w.get(i), name);
			if (v != null && v.isShown()) return v;
		}
		throw new IllegalStateException("no view " + name + " on screen");
	}

	private static View byText(View v, String text) {
		if (!v.isShown()) return null;
		if (v instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = byText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	/** A tap, as a finger gives it: a press and a release at the view's centre, sent to its window. */
	private void tap(String name) throws Exception {
		View v = find(name);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private void show(String what) throws Exception {
		step++;
		System.out.println("== " + step + " [" + what + "] " + (stack.isEmpty() ? "no activity" : top().getClass().getSimpleName()));
		List<View> w = windows();
		if (w.isEmpty()) return;
		View base = w.get(0);
		Bitmap bmp = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		for (View v : w) {
			StringBuilder texts = new StringBuilder();
			texts(v, texts);
			System.out.println("   " + v.getClass().getSimpleName() + ":" + texts);
			int save = canvas.save();
			canvas.translate((base.getWidth() - v.getWidth()) / 2f, (base.getHeight() - v.getHeight()) / 2f);
			v.draw(canvas);
			canvas.restoreToCount(save);
		}
		File dir = new File("target/app-run");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, step + "-step.png"))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void texts(View v, StringBuilder out) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String id = "";
			try {
				if (v.getId() > 0) id = v.getResources().getResourceEntryName(v.getId());
			} catch (RuntimeException generatedId) {
			}
			out.append(" [").append(id.isEmpty() ? "" : "#" + id + " ").append(((TextView) v).getText()).append("]");
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}
}
