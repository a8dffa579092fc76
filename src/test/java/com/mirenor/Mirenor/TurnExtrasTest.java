package com.mirenor.Mirenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;

import app.common.GameConstants.DictionaryType;
import app.game2.TileView2;
import app.network.HttpClient;
import com.mirenor.support.ApplicationStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Around a turn game against the server stand-in: the archive, Analyze and Rematch of a finished game, the game's chat,
 * a nudge from the games list, a push on the opponent's move.
 */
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
	public void archiveOpensAFinishedGame() throws Exception {
		String gid = TurnGameTest.gameWith("pushAda", "pushAli");
		assertEquals("success", post("pushAli", "gamepost/resign/", gid, "").optString("check").toLowerCase());
		phone.signIn("pushAda", "pw-pushAda", "pushAda@example.com");
		phone.tap("Analyse games");
		assertEquals(AllArchiveGameListActivity.class, phone.top().getClass());
		phone.tap("pushAli");
		assertEquals(GameBoardActivity.class, phone.top().getClass());
		phone.match("You won against pushAli by .*"); // the game-over message
	}

	@Test
	public void analyzeAFinishedGame() throws Exception {
		String gid = TurnGameTest.gameWith("pushAnn", "pushAxe"); // Ann is to move
		post("pushAnn", "emailgame/setanalyzetransaction", gid, ""); // ten games to analyse, as the app records a bought pack
		phone.signIn("pushAnn", "pw-pushAnn", "pushAnn@example.com");
		phone.tap("pushAxe");
		for (int i = 0; i < 50 && ((ApplicationStorage) phone.top().getApplication()).getDictionaryMode() != DictionaryType.DICTIONARY_TWL; i++) phone.settle(0.1);
		phone.tap("Possible moves");
		phone.tap(phone.match("[A-Za-z]+ \\(\\d+\\)"));
		phone.tap("btnPlayMove"); // a word on the board
		assertEquals("success", post("pushAxe", "gamepost/resign/", gid, "").optString("check").toLowerCase());
		phone.settle(3); // the push: GAME OVER on the board
		phone.tap("Analyze");
		phone.settle(2);
		boolean analysed = false;
		for (TileView2[] column : ((ApplicationStorage) phone.top().getApplication()).getHandler().tileViews)
			for (TileView2 tile : column) analysed |= tile != null && tile.analyzeGame;
		assertTrue(analysed); // the tiles in the analysis colour
	}

	@Test
	public void rematchOfATurnGame() throws Exception {
		String gid = TurnGameTest.gameWith("pushRex", "pushRay");
		assertEquals("success", post("pushRay", "gamepost/resign/", gid, "").optString("check").toLowerCase());
		phone.signIn("pushRex", "pw-pushRex", "pushRex@example.com");
		phone.tap("pushRay"); // the finished game, under Recent
		phone.tap("Rematch");
		phone.settle(2);
		phone.match("Tiles in bag: \\d+  My turn"); // a new game on the board
		assertTrue(post("pushRay", "emailgame/gameslist", gid, "").toString().contains("pushRex")); // active, for the opponent too
	}

	@Test
	public void chatFromTheBoard() throws Exception {
		String gid = TurnGameTest.gameWith("pushCal", "pushCoy");
		phone.signIn("pushCal", "pw-pushCal", "pushCal@example.com");
		phone.tap("pushCoy");
		phone.tap("ChatBtn");
		assertEquals(ChatActivity.class, phone.top().getClass());
		phone.type("etChatMessage", "1+1 = 2");
		phone.tap("btnChatSend");
		phone.settle(2);
		assertTrue(post("pushCoy", "gamefeed", gid, "").getJSONObject("messages").toString().contains("~!~1+1 = 2"));
		assertEquals("success", post("pushCoy", "gamepost/chat/", gid, "How+are+you%3F").optString("check")); // encoded, as the app sends it
		phone.settle(4);
		assertTrue(phone.match("pushCoy \\(.*\\): How are you\\?").isShown()); // the opponent's line, pushed to the open chat
		phone.back();
		phone.settle(1);
		assertEquals(GameBoardActivity.class, phone.top().getClass()); // Back leaves the chat for the board
	}

	@Test
	public void nudgeFromTheGamesList() throws Exception {
		String gid = TurnGameTest.gameWith("pushNed", "pushNan"); // Ned, who started it, is to move
		Field games = server.GameServer.class.getDeclaredField("games");
		games.setAccessible(true);
		((server.Game) ((Map<?, ?>) games.get(null)).get(gid)).updated -= 3 * 24 * 3600 * 1000L; // a game idle for three days
		phone.signIn("pushNan", "pw-pushNan", "pushNan@example.com");
		phone.hold(phone.find("pushNed"));
		phone.tap(RuntimeEnvironment.getApplication().getString(R.string.send_reminder));
		phone.settle(2);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nudge_sent), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void opponentsMoveIsPushed() throws Exception {
		String gid = TurnGameTest.gameWith("pushOla", "pushPia"); // Ola is to move
		app.game2.ActivityRouter.getInstance().setActivity(null); // an earlier test's board never paused: no screen is on show yet
		phone.signIn("pushPia", "pw-pushPia", "pushPia@example.com");
		assertEquals(GamesListActivity.class, phone.top().getClass());
		String rack = post("pushOla", "gamefeed", gid, "").getJSONObject("gameinfo").getString("myrack");
		assertEquals("success", HttpClient.postJson(false, "https://api.wordgame.example/new/gamepost/swap/", new JSONObject()
				.put("authuser", "pushOla").put("authsecret", "pw-pushOla").put("gid", gid).put("tiles", rack.substring(0, 2))).optString("check"));
		phone.settle(3);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(notifications).getAllNotifications().get(0);
		assertTrue(String.valueOf(shadowOf(n).getContentText()).contains("pushOla"));
		phone.tap("pushOla");
		phone.match("Tiles in bag: \\d+  pushOla played 2 for 0.*"); // the swap, by the player's name, as its number of tiles

		phone.back(); // to the games list
		server.GameServer.sendWordOfDay("pushPia@example.com", "quiz"); // the server's daily push
		phone.settle(2);
		for (Notification w : shadowOf(notifications).getAllNotifications()) if (String.valueOf(shadowOf(w).getContentText()).endsWith("QUIZ")) n = w;
		assertEquals("Word of the day - QUIZ", String.valueOf(shadowOf(n).getContentText()));
		n.contentIntent.send(); // the user taps it
		phone.settle(3);
		assertEquals(WordOfDayActivity.class, phone.top().getClass());
	}
}
