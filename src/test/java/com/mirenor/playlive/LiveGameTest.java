package com.mirenor.playlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.mirenor.Mirenor.GameBoardActivity;
import com.mirenor.Mirenor.JoinHostGameActivity;
import com.mirenor.Mirenor.Phone;
import com.mirenor.Mirenor.PlayliveTicketDetailsActivity;
import com.mirenor.Mirenor.R;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.common.GameConstants;
import app.game.Dictionary;
import app.game.GameStore;
import app.game.Play;
import app.game.Tile;
import app.game2.PlayerConfig;
import app.game2.RobotGame;
import server.GameServer;

/** Live play through the app's lobby and board against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveGameTest {
	@Test
	public void hostedTableIsListedForAnotherPlayer() throws Exception {
		GameServer.start();
		GameServer.User host = GameServer.addUser("Hosty", "hosty@example.com", "pw1");
		GameServer.User guest = GameServer.addUser("Guesty", "guesty@example.com", "pw2");
		Phone hosts = new Phone(), guests = new Phone();
		Activity lobby = lobby(hosts, host);
		hosts.tap("llBtnSave");
		hosts.settle(2);
		assertTrue(Phone.texts(lobby.getWindow().getDecorView()).contains("[Waiting for an opponent to join]"));

		PlayLiveConnection hostLine = PlayLiveConnection.getInstance(lobby);
		hostLine.reset();
		// the other phone's lobby, signed in as the guest (this process holds one signed-in app, the host's)
		GameConstants.pendingTarget = guest.guid;
		GameConstants.pendingMessage = guest.uuid;
		Activity other = guests.start(new Intent(RuntimeEnvironment.getApplication(), JoinHostGameActivity.class).putExtra("playlive", true));
		guests.settle(3);
		String shown = Phone.texts(other.getWindow().getDecorView());
		hostLine.disconnect(false);
		assertTrue(shown, shown.contains("[Hosty 1500 - ] [US (10 min)]"));
	}

	@Test
	public void moveReachesTheOtherPlayersBoard() throws Exception {
		GameServer.start();
		GameServer.User me = GameServer.addUser("Mover", "mover@example.com", "pw3");
		BlockingQueue<JSONObject> heard = new LinkedBlockingQueue<>();
		WebSocketClient b = rival(GameServer.addUser("Rival", "rival@example.com", "pw4"), heard);
		Phone phone = new Phone();
		Activity board = joinRivalsTable(phone, me, b);
		phone.settle(1);
		assertEquals(8, ((ViewGroup) board.findViewById(R.id.gbrcklyot)).getChildCount());
		for (Dialog d : ShadowDialog.getShownDialogs()) // the lobby below told of no deleted table
			assertTrue(!(d instanceof AlertDialog) || !board.getString(R.string.your_joined_game_has_been_deleted).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())));

		// The rival's move: the app's own engine finds the best play of its rack; with none, it swaps and the app passes.
		GameBoardActivity engine = Robolectric.buildActivity(GameBoardActivity.class).get();
		Dictionary.loadDictionary((byte) 1, engine);
		Play play = null;
		JSONObject lxls = null;
		for (int tries = 0; play == null; tries++) {
			assertTrue("three racks without a move", tries < 3);
			for (JSONObject m : heard) if (m.optJSONObject("data") != null && m.getJSONObject("data").has("lxls")) lxls = m.getJSONObject("data").getJSONObject("lxls");
			String rack = lxls.getJSONArray("players").getJSONObject(0).getString("currentrack");
			engine.boardReady = true;
			play = new RobotGame(engine, new GameStore(rack), new PlayerConfig("LEX_ROBOT,0,5,twl"), rack.toLowerCase(), "").computerMove();
			if (play != null) continue;
			b.send(new JSONObject().put("action", "swap").put("gid", lxls.getString("gid")).put("pid", "1").put("swaptiles", rack).toString());
			phone.settle(2);
			phone.tap("passTurnButton");
			phone.tap(board.getString(R.string.pass_turn));
			phone.settle(2);
		}
		List<Tile> tiles = new ArrayList<>(play.getTiles());
		tiles.sort(Comparator.comparingInt((Tile t) -> t.getPosition().getRow() * 16 + t.getPosition().getCol()));
		JSONArray move = new JSONArray();
		String word = "";
		for (Tile t : tiles) {
			String letter = Dictionary.formatLetter(t.getLetter());
			word += letter.charAt(0);
			move.put((t.getPosition().getRow() - 1) + "," + (t.getPosition().getCol() - 1) + ","
					+ (letter.endsWith("*") ? letter.toLowerCase().charAt(0) : letter.charAt(0)));
		}
		heard.clear();
		b.send(new JSONObject().put("action", "move").put("gid", lxls.getString("gid")).put("pid", "1").put("move", move).toString());
		phone.settle(3);
		String score = heard.peek().getJSONObject("data").getJSONObject("lxls").getJSONArray("players").getJSONObject(0).getString("current_score");
		String shown = Phone.texts(board.getWindow().getDecorView());
		b.closeBlocking();
		assertTrue(shown, shown.contains("[Rival] [ (" + score + ")]"));
		assertTrue(shown, shown.contains("[" + word + " (" + score + ") - Your turn]"));
	}

	@Test
	public void playAGameWorksAgainAfterALiveGame() throws Exception {
		GameServer.start();
		WebSocketClient b = rival(GameServer.addUser("Quitter", "quitter@example.com", "pw5"), new LinkedBlockingQueue<>());
		Phone phone = new Phone();
		joinRivalsTable(phone, GameServer.addUser("Again", "again@example.com", "pw6"), b);
		phone.tap("backborder"); // the user leaves the game
		phone.tap(RuntimeEnvironment.getApplication().getString(R.string.DELETE));
		phone.settle(3);
		b.closeBlocking();
		assertEquals(PlayliveTicketDetailsActivity.class, phone.top().getClass());
		phone.tap(RuntimeEnvironment.getApplication().getString(R.string.lbl_tvplayagamelbl));
		phone.settle(2);
		assertEquals(JoinHostGameActivity.class, phone.top().getClass());
	}

	/** The rival's app, as its socket: logged in to the live server, every message it hears added to heard. */
	private static WebSocketClient rival(GameServer.User rival, BlockingQueue<JSONObject> heard) throws Exception {
		String login = new JSONObject().put("action", "login").put("guid", rival.guid).put("uuid", rival.uuid).toString();
		WebSocketClient b = new WebSocketClient(new URI("wss://live.tilegame.example/live?params=" + URLEncoder.encode(login, "UTF-8"))) {
			@Override public void onOpen(ServerHandshake h) { }
			@Override public void onMessage(String m) {
				try { heard.add(new JSONObject(m)); } catch (JSONException e) { throw new IllegalStateException(e); }
			}
			@Override public void onClose(int c, String r, boolean remote) { }
			@Override public void onError(Exception e) { }
		};
		b.setSocketFactory(SSLContext.getDefault().getSocketFactory());
		assertTrue(b.connectBlocking(10, TimeUnit.SECONDS));
		return b;
	}

	/** The rival hosts a table; the user signs in, goes to the lobby, refreshes the list and accepts it: the live board. */
	private static Activity joinRivalsTable(Phone phone, GameServer.User user, WebSocketClient rival) throws Exception {
		lobby(phone, user);
		rival.send(new JSONObject().put("action", "hostagame").put("dic", "twl").put("duration", "600").put("numplys", "2").toString());
		phone.settle(1);
		phone.drag(phone.find("pull_refresh_list"), 0, 700);
		phone.settle(1);
		phone.tap("llRowContainer");
		phone.tap("btnAccept");
		phone.settle(2);
		assertEquals(GameBoardLiveActivity.class, phone.top().getClass());
		return phone.top();
	}

	/** Signs in and goes to the live lobby by taps, as the user does: Play live, then Play a game. */
	private static Activity lobby(Phone phone, GameServer.User user) throws Exception {
		phone.signIn(user.name, user.password, user.email);
		phone.tap(RuntimeEnvironment.getApplication().getString(R.string.play_live));
		phone.tap(RuntimeEnvironment.getApplication().getString(R.string.lbl_tvplayagamelbl));
		phone.settle(2);
		assertEquals(JoinHostGameActivity.class, phone.top().getClass());
		return phone.top();
	}

	/** A rack tile dragged with a finger on the live board lands in the cell under it, less the code's lift, and the board can be scrolled again; dropped on the rack it goes back. */
	@Test
	@Config(qualifiers = "w360dp-h500dp-xhdpi") // a screen on which the board is taller than its scroll view
	public void aTileDraggedWithAFingerLandsInTheCellAimedAt() throws Exception {
		GameServer.start();
		GameServer.User me = GameServer.addUser("Dragger", "dragger@example.com", "pw5");
		GameServer.User rival = GameServer.addUser("Hoster", "hoster@example.com", "pw6");
		String login = new JSONObject().put("action", "login").put("guid", rival.guid).put("uuid", rival.uuid).toString();
		WebSocketClient b = new WebSocketClient(new URI("wss://live.tilegame.example/live?params=" + URLEncoder.encode(login, "UTF-8"))) {
			@Override public void onOpen(ServerHandshake h) { }
			@Override public void onMessage(String m) { }
			@Override public void onClose(int c, String r, boolean remote) { }
			@Override public void onError(Exception e) { }
		};
		b.setSocketFactory(SSLContext.getDefault().getSocketFactory());
		assertTrue(b.connectBlocking(10, TimeUnit.SECONDS));
		GameConstants.pendingTarget = me.guid;
		GameConstants.pendingMessage = me.uuid;
		Phone phone = new Phone();
		phone.start(new Intent(RuntimeEnvironment.getApplication(), JoinHostGameActivity.class).putExtra("playlive", true));
		phone.settle(2);
		b.send(new JSONObject().put("action", "hostagame").put("dic", "twl").put("duration", "600").put("numplys", "2").toString());
		phone.settle(1);
		phone.drag(phone.find("pull_refresh_list"), 0, 700);
		phone.tap("llRowContainer");
		phone.tap("btnAccept");
		phone.settle(3);
		GameBoardLiveActivity board = (GameBoardLiveActivity) phone.top();
		BoardTile tile = (BoardTile) board.rackLayout.getChildAt(0);
		phone.place(tile, board.boardLayout, 3, 9);
		assertEquals("D10", (char) ('A' + tile.column) + "" + (tile.row + 1));
		View scroll = board.findViewById(R.id.gamebrd_scroll);
		phone.drag(scroll, 0, -300); // a finger pushes the board up
		assertTrue("the board scrolls again after a tile drag", scroll.getScrollY() > 0);
		phone.place(tile, board.rackLayout, 7, 7); // the middle of the rack
		b.closeBlocking();
		assertEquals(15, tile.column);
	}

	@Before
	@After
	public void hangUp() {
		PlayLiveConnection.getInstance(RuntimeEnvironment.getApplication()).disconnect(false);
		PlayLiveConnection.getInstance(RuntimeEnvironment.getApplication()).reset();
	}
}
