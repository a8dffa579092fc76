package com.mirenor.playlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirenor.Mirenor.JoinHostGameActivity;
import com.mirenor.Mirenor.R;

import java.net.URI;
import java.net.URLEncoder;
import java.time.Duration;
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

import app.common.GameConstants;
import server.GameServer;

/** Live play through the app's lobby and board against the game server stand-in (issue 13). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveGameTest {
	/** Short words the rival lays on the centre: two-letter words, then vowelless three, that the app's word list holds ('*' is a blank). */
	private static final String WORDS = "QI XI XU JO KA KI AX OX EX AD AH AI AM AN AS AT AY BE BI BY DE DO EH EM EN ER ES ET FA GO HA HE"
			+ " HI HO ID IF IN IS IT LA LO MA ME MI MU MY NE NO NU OD OF OH OI OM ON OR OW PA PE PI RE SH SI SO TA TI TO UH UM UP US UT WE WO"
			+ " YA YE YO BRR CWM HMM NTH SHH";

	@Test
	public void hostedTableIsListedForAnotherPlayer() throws Exception {
		GameServer.start();
		GameServer.User host = GameServer.addUser("Hosty", "hosty@example.com", "pw1");
		GameServer.User guest = GameServer.addUser("Guesty", "guesty@example.com", "pw2");
		GameConstants.pendingTarget = host.guid;
		GameConstants.pendingMessage = host.uuid;
		Activity lobby = Robolectric.buildActivity(JoinHostGameActivity.class, new Intent().putExtra("playlive", true)).setup().get();
		settle(3);
		tap(lobby.findViewById(R.id.llBtnSave), 0);
		settle(2);
		assertTrue(texts(lobby).contains("[Waiting for an opponent to join]"));

		PlayLiveConnection hostLine = PlayLiveConnection.getInstance(lobby);
		hostLine.reset();
		GameConstants.pendingTarget = guest.guid;
		GameConstants.pendingMessage = guest.uuid;
		Activity other = Robolectric.buildActivity(JoinHostGameActivity.class, new Intent().putExtra("playlive", true)).setup().get();
		settle(3);
		String shown = texts(other);
		hostLine.disconnect(false);
		assertTrue(shown, shown.contains("[Hosty 1500 - ] [US (10 min)]"));
	}

	@Test
	public void moveReachesTheOtherPlayersBoard() throws Exception {
		GameServer.start();
		GameServer.User me = GameServer.addUser("Mover", "mover@example.com", "pw3");
		GameServer.User rival = GameServer.addUser("Rival", "rival@example.com", "pw4");
		BlockingQueue<JSONObject> heard = new LinkedBlockingQueue<>();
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
		GameConstants.pendingTarget = me.guid;
		GameConstants.pendingMessage = me.uuid;
		Activity lobby = Robolectric.buildActivity(JoinHostGameActivity.class, new Intent().putExtra("playlive", true)).setup().get();
		settle(2);
		b.send(new JSONObject().put("action", "hostagame").put("dic", "twl").put("duration", "600").put("numplys", "2").toString());
		settle(1);
		tap(lobby.findViewById(R.id.pull_refresh_list), 700);
		settle(2);
		tap(lobby.findViewById(R.id.llRowContainer), 0);
		settle(1);
		tap(lobby.findViewById(R.id.btnAccept), 0);
		settle(3);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity board = Robolectric.buildActivity(GameBoardLiveActivity.class, next).setup().get();
		settle(2);
		assertEquals(7, ((ViewGroup) board.findViewById(R.id.gbrcklyot)).getChildCount());

		JSONObject lxls = null;
		for (JSONObject m : heard) if (m.optString("action").equals("startnewgame")) lxls = m.getJSONObject("data").getJSONObject("lxls");
		String rack = lxls.getJSONArray("players").getJSONObject(0).getString("currentrack"), word = null;
		for (String w : WORDS.split(" ")) if (word == null && fits(w, rack)) word = w;
		JSONArray move = new JSONArray();
		for (int i = 0; i < word.length(); i++) {
			char c = word.charAt(i);
			boolean blank = rack.indexOf(c) < 0;
			rack = rack.replaceFirst(blank ? "\\*" : String.valueOf(c), "");
			move.put("7," + (7 + i) + "," + (blank ? Character.toLowerCase(c) : c));
		}
		heard.clear();
		b.send(new JSONObject().put("action", "move").put("gid", lxls.getString("gid")).put("pid", "1").put("move", move).toString());
		settle(3);
		String score = heard.peek().getJSONObject("data").getJSONObject("lxls").getJSONArray("players").getJSONObject(0).getString("current_score");
		String shown = texts(board);
		b.closeBlocking();
		assertTrue(shown, shown.contains("[Rival] [ (" + score + ")]"));
		assertTrue(shown, shown.contains("[" + word + " (" + score + ") - Your turn]"));
	}

	@Before
	@After
	public void hangUp() {
		PlayLiveConnection.getInstance(RuntimeEnvironment.getApplication()).disconnect(false);
		PlayLiveConnection.getInstance(RuntimeEnvironment.getApplication()).reset();
	}

	private static boolean fits(String word, String rack) {
		for (char c : word.toCharArray()) {
			int at = rack.indexOf(c) >= 0 ? rack.indexOf(c) : rack.indexOf('*');
			if (at < 0) return false;
			rack = rack.substring(0, at) + rack.substring(at + 1);
		}
		return true;
	}

	/** Lets the main looper run while the app's socket threads work in real time. */
	private static void settle(double seconds) throws Exception {
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	/** A finger on the view, moved down by dy before it lifts (0: a tap). */
	private static void tap(View v, float dy) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / (dy == 0 ? 2f : 8f);
		long now = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; dy != 0 && i <= 10; i++)
			v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String texts(Activity a) {
		StringBuilder out = new StringBuilder();
		collect(a.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View v, StringBuilder out) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(" [").append(((TextView) v).getText()).append("]");
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}
}
