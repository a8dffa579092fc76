package com.mirenor.Mirenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.HttpClient;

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

import app.common.GameConstants.PreferenceKey;

/** Friends, stats, word lookup and feedback through the app against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FriendsStatsTest {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

	/** Signs in as the login screen stores it, starts the launcher and waits for the games list. */
	private Activity signIn(String name) throws Exception {
		server.GameServer.start();
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(PreferenceKey.USER_SETTINGS_FILE_NAME.name(), Activity.MODE_PRIVATE).edit()
				.putString(PreferenceKey.LEXPRO_EG_USER_NAME.name(), name)
				.putString(PreferenceKey.LEXPRO_EG_USER_PWD.name(), "pw-" + name)
				.putString(PreferenceKey.LEXPRO_EG_USER_EMID.name(), name + "@example.com").commit();
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle(4);
		return top();
	}

	/** The opponent starts a game with the user on the server, as another phone would. */
	private static String gameWith(String me, String opp) throws Exception {
		server.GameServer.start();
		server.GameServer.addUser(opp, opp + "@example.com", "pw-" + opp);
		server.GameServer.addUser(me, me + "@example.com", "pw-" + me);
		JSONObject made = HttpClient.postJson(false, "https://api.wordgame.example/new/emailgame/startnewgame", new JSONObject()
				.put("authuser", me).put("authsecret", "pw-" + me).put("dic", "twl").put("gametype", "R")
				.put("ids", new JSONArray().put(me + "@example.com").put(opp + "@example.com")));
		assertEquals("success", made.optString("check").toLowerCase());
		return made.getString("gid");
	}

	@Test
	public void friendAddedFromTheBoardIsListed() throws Exception {
		gameWith("friendEve", "friendFay");
		signIn("friendEve");
		tap("friendFay");
		tap(top().findViewById(R.id.board_menuButton));
		tap("Friends");
		tap("Add friend");
		top().startActivity(new Intent(top(), FriendActivity.class).putExtra("isEmailFrdList", true));
		settle(3);
		assertEquals(FriendActivity.class, top().getClass());
		assertTrue(texts(top().getWindow().getDecorView()).contains("[friendFay]"));
	}

	@Test
	public void statsShowTheServersNumbers() throws Exception {
		String gid = gameWith("turnsGil", "turnsHal");
		assertEquals("success", HttpClient.postJson(false, "https://emailgame.wordgame.example/new/gamepost/resign/",
				new JSONObject().put("authuser", "turnsHal").put("authsecret", "pw-turnsHal").put("gid", gid).put("pid", "2")).optString("check"));
		GamesListActivity list = (GamesListActivity) signIn("turnsGil");
		list.openStatsScreen();
		settle(3);
		assertEquals(NewStatsDesignActivity.class, top().getClass());
		assertTrue(texts(top().getWindow().getDecorView()).contains("[1516]")); // 1500 + Elo for a win
	}

	@Test
	public void wordLookupShowsTheVerdict() throws Exception {
		server.GameServer.start();
		server.GameServer.addUser("turnsIvy", "turnsIvy@example.com", "pw-turnsIvy");
		signIn("turnsIvy");
		top().startActivity(new Intent(top(), DictionaryActivity.class));
		settle(1);
		EditText field = top().findViewById(R.id.edField);
		field.setText("quiz");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		settle(2);
		assertTrue(texts(top().getWindow().getDecorView()).contains("[quiz is a valid word]"));
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		server.GameServer.start();
		server.GameServer.addUser("turnsJo", "turnsJo@example.com", "pw-turnsJo");
		signIn("turnsJo");
		top().startActivity(new Intent(top(), DevelopersInformationActivity.class));
		settle(1);
		((EditText) top().findViewById(R.id.etEmail)).setText("turnsjo@example.com");
		((EditText) top().findViewById(R.id.etComments)).setText("The tiles are lovely");
		View send = top().findViewById(R.id.btnSend);
		send.requestRectangleOnScreen(new android.graphics.Rect(0, 0, send.getWidth(), send.getHeight()), true);
		settle(0.5);
		tap(send);
		settle(2);
		JSONObject mail = server.GameServer.mails().get(server.GameServer.mails().size() - 1);
		assertEquals("turnsjo@example.com", mail.getString("from"));
		assertTrue(mail.getString("message").contains("lovely"));
	}

	// ---- the system's part: start the activities the app asks for, let time pass, tap as a finger does

	@SuppressWarnings("unchecked")
	private void start(Intent intent) throws Exception {
		if (intent.getComponent() == null) return; // a browser or share intent: not the app's
		if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
		stack.add(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup());
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private void settle(double seconds) throws Exception {
		for (int i = 0; i < seconds * 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) start(next);
			for (int j = stack.size() - 1; j >= 0; j--) {
				if (!stack.get(j).get().isFinishing()) continue;
				boolean wasTop = j == stack.size() - 1;
				ActivityController<? extends Activity> done = stack.remove(j);
				if (wasTop) done.pause().stop();
				done.destroy();
				if (wasTop && !stack.isEmpty()) {
					Activity f = done.get();
					if (shadowOf(f).getResultIntent() != null || shadowOf(f).getResultCode() != 0)
						shadowOf(top()).receiveResult(f.getIntent(), shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
					stack.get(stack.size() - 1).restart().resume();
				}
			}
		}
	}

	private void tap(String text) throws Exception {
		View v = find(top().getWindow().getDecorView(), text);
		for (View w : windows()) if (v == null) v = find(w, text);
		if (v == null) throw new AssertionError("no " + text + " on " + top().getClass().getSimpleName());
		tap(v);
	}

	@SuppressWarnings("unchecked")
	private static List<View> windows() throws Exception {
		Class<?> g = Class.forName("android.view.WindowManagerGlobal");
		java.lang.reflect.Field f = g.getDeclaredField("mViews");
		f.setAccessible(true);
		return new ArrayList<>((List<View>) f.get(g.getMethod("getInstance").invoke(null)));
	}

	private static View find(View v, String text) {
		if (!v.isShown()) return null;
		if (v instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	private void tap(View v) throws Exception {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle(1);
	}

	private static String texts(View v) {
		if (!v.isShown()) return "";
		String s = v instanceof TextView ? "[" + ((TextView) v).getText() + "]" : "";
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}
}
