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

/** Turn-based games through the app against the server stand-in: the games list, a new game by name, a move. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TurnGameTest {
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
	private static void gameWith(String me, String opp) throws Exception {
		server.GameServer.start();
		server.GameServer.addUser(opp, opp + "@example.com", "pw-" + opp);
		server.GameServer.addUser(me, me + "@example.com", "pw-" + me);
		JSONObject made = HttpClient.postJson(false, "https://api.wordgame.example/new/emailgame/startnewgame", new JSONObject()
				.put("authuser", me).put("authsecret", "pw-" + me).put("dic", "twl").put("gametype", "R")
				.put("ids", new JSONArray().put(me + "@example.com").put(opp + "@example.com")));
		assertEquals("success", made.optString("check").toLowerCase());
	}

	@Test
	public void gamesListShowsTheServersGames() throws Exception {
		gameWith("turnsAnn", "turnsAbe");
		Activity list = signIn("turnsAnn");
		assertEquals(GamesListActivity.class, list.getClass());
		assertTrue(texts(list.getWindow().getDecorView()).contains("[turnsAbe]"));
	}

	@Test
	public void moveOnTheBoard() throws Exception {
		gameWith("turnsDee", "turnsDon");
		signIn("turnsDee");
		tap("turnsDon");
		tap("Possible moves");
		tap(firstMove(top().getWindow().getDecorView()));
		TextView play = top().findViewById(R.id.btnPlayMove);
		String points = play.getText().toString().replaceAll("\\D", "");
		tap(play);
		assertEquals(points, ((TextView) top().findViewById(R.id.tvUser1Score)).getText().toString());
		JSONObject dons = HttpClient.postJson(false, "https://api.wordgame.example/new/emailgame/gameslist",
				new JSONObject().put("authuser", "turnsDon").put("authsecret", "pw-turnsDon").put("active", "a"));
		JSONObject game = dons.getJSONArray("games").getJSONObject(0);
		assertEquals(points, game.getJSONObject("score").getString("1"));
		assertEquals("turnsdon@example.com", game.getString("turnuid"));
	}

	private static TextView firstMove(View v) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().matches("[A-Z]+ \\(\\d+\\)")) return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = firstMove(((ViewGroup) v).getChildAt(i));
			if (t != null) return t;
		}
		return null;
	}

	@Test
	public void newGameAgainstANamedUser() throws Exception {
		server.GameServer.start();
		server.GameServer.addUser("turnsBob", "turnsbob@example.com", "pw-bob");
		server.GameServer.addUser("turnsCid", "turnsCid@example.com", "pw-turnsCid");
		MainActivity list = (MainActivity) signIn("turnsCid");
		list.openPlayWithUserScreen();
		settle(1);
		assertEquals(UsernameActivity.class, top().getClass());
		EditText field = top().findViewById(R.id.edField);
		field.setText("turnsBob");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		settle(4);
		assertEquals(GameBoardActivity.class, top().getClass());
		JSONObject bobs = HttpClient.postJson(false, "https://api.wordgame.example/new/emailgame/gameslist",
				new JSONObject().put("authuser", "turnsBob").put("authsecret", "pw-bob").put("active", "a"));
		assertTrue(bobs.toString().contains("turnsCid"));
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
