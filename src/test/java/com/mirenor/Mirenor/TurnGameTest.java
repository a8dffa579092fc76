package com.mirenor.Mirenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.GameConstants.DictionaryType;
import app.network.HttpClient;
import com.mirenor.support.ApplicationStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Turn-based games through the app against the server stand-in: the games list (after a new game and a push), a new game by name, a move. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TurnGameTest {
	private final Phone phone = new Phone();

	/** The opponent starts a game with the user on the server, as another phone would; the game's id. */
	static String gameWith(String me, String opp) throws Exception {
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
	public void gamesListShowsTheServersGames() throws Exception {
		gameWith("turnsAnn", "turnsAbe");
		Activity list = phone.signIn("turnsAnn", "pw-turnsAnn", "turnsAnn@example.com");
		assertEquals(GamesListActivity.class, list.getClass());
		assertTrue(Phone.texts(list.getWindow().getDecorView()).contains("[turnsAbe]"));
	}

	@Test
	public void moveOnTheBoard() throws Exception {
		gameWith("turnsDee", "turnsDon");
		phone.signIn("turnsDee", "pw-turnsDee", "turnsDee@example.com");
		phone.tap("turnsDon");
		// The games list reads the game's dictionary in the background; Possible moves needs it whole.
		for (int i = 0; i < 50 && ((ApplicationStorage) phone.top().getApplication()).getDictionaryMode() != DictionaryType.DICTIONARY_TWL; i++) phone.settle(0.1);
		phone.tap("Possible moves");
		phone.tap(phone.match("[A-Za-z]+ \\(\\d+\\)")); // the first (top) line: lower lines may lie below the list's fold
		TextView play = phone.top().findViewById(R.id.btnPlayMove);
		String points = play.getText().toString().replaceAll("\\D", "");
		phone.tap(play);
		assertEquals(points, ((TextView) phone.top().findViewById(R.id.tvUser1Score)).getText().toString());
		JSONObject dons = HttpClient.postJson(false, "https://api.wordgame.example/new/emailgame/gameslist",
				new JSONObject().put("authuser", "turnsDon").put("authsecret", "pw-turnsDon").put("active", "a"));
		JSONObject game = dons.getJSONArray("games").getJSONObject(0);
		assertEquals(points, game.getJSONObject("score").getString("1"));
		assertEquals("turnsdon@example.com", game.getString("turnuid"));
	}

	@Test
	public void newGameAgainstANamedUser() throws Exception {
		server.GameServer.start();
		server.GameServer.addUser("turnsBob", "turnsbob@example.com", "pw-bob");
		server.GameServer.addUser("turnsCid", "turnsCid@example.com", "pw-turnsCid");
		MainActivity list = (MainActivity) phone.signIn("turnsCid", "pw-turnsCid", "turnsCid@example.com");
		list.openPlayWithUserScreen();
		phone.settle(1);
		assertEquals(UsernameActivity.class, phone.top().getClass());
		phone.enter(phone.type("edField", "turnsBob"));
		phone.settle(2);
		assertEquals(GameBoardActivity.class, phone.top().getClass());
		JSONObject bobs = HttpClient.postJson(false, "https://api.wordgame.example/new/emailgame/gameslist",
				new JSONObject().put("authuser", "turnsBob").put("authsecret", "pw-bob").put("active", "a"));
		assertTrue(bobs.toString().contains("turnsCid"));
	}

	@Test
	public void listFollowsANewGameAndAPush() throws Exception {
		String gid = gameWith("turnsGus", "turnsGil"); // Gus, who started it, is to move
		phone.signIn("turnsGil", "pw-turnsGil", "turnsGil@example.com");
		phone.tap("Start a new game");
		phone.tap("Random opponent");
		assertEquals(GameBoardActivity.class, phone.top().getClass());
		phone.tap("passTurnButton"); // Gil's move in the game made here
		phone.tap("Yes");
		phone.back();
		phone.settle(2);
		assertTrue(Phone.texts(phone.top().getWindow().getDecorView()).contains("[Their turn (2)]")); // the game made here, moved
		HttpClient.postJson(false, "https://api.wordgame.example/new/gamepost/pass/", new JSONObject() // Gus passes: the push
				.put("authuser", "turnsGus").put("authsecret", "pw-turnsGus").put("gid", gid));
		phone.settle(4);
		assertTrue(Phone.texts(phone.top().getWindow().getDecorView()).contains("[My turn (1)]"));
	}

	@Test
	public void firstGameShowsInAnEmptyList() throws Exception {
		server.GameServer.start();
		server.GameServer.addUser("turnsOla", "turnsOla@example.com", "pw-turnsOla");
		server.GameServer.addUser("turnsNew", "turnsNew@example.com", "pw-turnsNew"); // no games yet
		phone.signIn("turnsNew", "pw-turnsNew", "turnsNew@example.com");
		phone.tap("Start a new game");
		phone.tap("Random opponent");
		assertEquals(GameBoardActivity.class, phone.top().getClass());
		phone.back();
		phone.settle(2);
		assertTrue(Phone.texts(phone.top().getWindow().getDecorView()).contains("[My turn (1)]"));
	}
}
