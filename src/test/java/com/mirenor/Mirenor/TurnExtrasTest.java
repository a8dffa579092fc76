package com.mirenor.Mirenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;

import app.network.HttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Around a turn game against the server stand-in: the game's chat, a nudge from the games list, a push on the opponent's move. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TurnExtrasTest {
	private final Phone phone = new Phone();

	/** A post to the server as the other player's phone would make it. */
	private static JSONObject post(String user, String what, String gid, String msg) throws Exception {
		return HttpClient.postJson(false, "https://api.wordgame.example/new/" + what, new JSONObject()
				.put("authuser", user).put("authsecret", "pw-" + user).put("gid", gid).put("msg", msg).put("active", "a"));
	}

	@Test
	public void chatFromTheBoard() throws Exception {
		String gid = TurnGameTest.gameWith("pushCal", "pushCoy");
		phone.signIn("pushCal", "pw-pushCal", "pushCal@example.com");
		phone.tap("pushCoy");
		phone.tap("ChatBtn");
		assertEquals(ChatActivity.class, phone.top().getClass());
		phone.type("etChatMessage", "Hello");
		phone.tap("btnChatSend");
		phone.settle(2);
		assertTrue(post("pushCoy", "gamefeed", gid, "").getJSONObject("messages").toString().contains("~!~Hello"));
		assertEquals("success", post("pushCoy", "gamepost/chat/", gid, "Howdy").optString("check"));
		phone.settle(4);
		assertTrue(phone.match("pushCoy \\(.*\\): Howdy").isShown()); // the opponent's line, pushed to the open chat
	}

	@Test
	public void nudgeFromTheGamesList() throws Exception {
		String gid = TurnGameTest.gameWith("pushNed", "pushNan"); // Ned, who started it, is to move
		Field games = server.GameServer.class.getDeclaredField("games");
		games.setAccessible(true);
		((server.Game) ((Map<?, ?>) games.get(null)).get(gid)).updated -= 3 * 24 * 3600 * 1000L; // a game idle for three days
		int before = server.GameServer.log.size();
		phone.signIn("pushNan", "pw-pushNan", "pushNan@example.com");
		View row = phone.find("pushNed");
		int[] at = new int[2];
		row.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
		row.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		phone.settle(1); // a long press
		row.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		phone.tap(RuntimeEnvironment.getApplication().getString(R.string.send_reminder));
		phone.settle(2);
		assertTrue(server.GameServer.log.subList(before, server.GameServer.log.size()).toString().toLowerCase().contains("nudgenew"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nudge_sent), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void opponentsMoveIsPushed() throws Exception {
		String gid = TurnGameTest.gameWith("pushOla", "pushPia"); // Ola is to move
		app.game2.ActivityRouter.getInstance().setActivity(null); // an earlier test's board never paused: no screen is on show yet
		phone.signIn("pushPia", "pw-pushPia", "pushPia@example.com");
		assertEquals(GamesListActivity.class, phone.top().getClass());
		assertEquals("success", post("pushOla", "gamepost/pass/", gid, "").optString("check").toLowerCase());
		phone.settle(3);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(notifications).getAllNotifications().get(0);
		assertTrue(String.valueOf(shadowOf(n).getContentText()).contains("pushOla"));
	}
}
