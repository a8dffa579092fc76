package com.mirenor.Mirenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.HttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Friends, stats, word lookup and feedback through the app against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FriendsStatsTest {
	private final Phone phone = new Phone();

	@Test
	public void friendAddedFromTheBoardIsListed() throws Exception {
		TurnGameTest.gameWith("friendEve", "friendFay");
		phone.signIn("friendEve", "pw-friendEve", "friendEve@example.com");
		phone.tap("friendFay");
		phone.tap(phone.top().findViewById(R.id.board_menuButton));
		phone.tap("Friends");
		phone.tap("Add friend");
		phone.top().startActivity(new Intent(phone.top(), FriendActivity.class).putExtra("isEmailFrdList", true));
		phone.settle(3);
		assertEquals(FriendActivity.class, phone.top().getClass());
		assertTrue(Phone.texts(phone.top().getWindow().getDecorView()).contains("[friendFay]"));
		// Fay accepts; Eve swipes her off the friends tab, and she is still gone at the next sign-in
		assertEquals("success", HttpClient.postJson(false, "https://emailgame.wordgame.example/new/gamepost/addToFriend/", new JSONObject()
				.put("authuser", "friendFay").put("authsecret", "pw-friendFay").put("oppUser", "friendEve")).optString("check"));
		phone.signIn("friendEve", "pw-friendEve", "friendEve@example.com");
		phone.tap("ll_myfriendstab");
		phone.settle(2);
		phone.drag(phone.find("friendFay"), -0.7f * phone.find("rlFriendContainerTab2").getWidth(), 0);
		phone.tap("Yes");
		phone.settle(2);
		phone.signIn("friendEve", "pw-friendEve", "friendEve@example.com");
		phone.tap("ll_myfriendstab");
		phone.settle(2);
		assertFalse(Phone.texts(phone.find("rlFriendContainerTab2")).contains("[friendFay]"));
	}

	@Test
	public void statsShowTheServersNumbers() throws Exception {
		String gid = TurnGameTest.gameWith("turnsGil", "turnsHal");
		server.GameServer.addUser("turnsIke", "turnsIke@example.com", "pw-turnsIke");
		assertEquals("success", HttpClient.postJson(false, "https://api.wordgame.example/new/emailgame/startnewgame", new JSONObject()
				.put("authuser", "turnsGil").put("authsecret", "pw-turnsGil").put("ids", new JSONArray().put("turnsIke@example.com"))).optString("check"));
		GamesListActivity list = (GamesListActivity) phone.signIn("turnsGil", "pw-turnsGil", "turnsGil@example.com");
		phone.tap("turnsIke"); // the later game, which Gil resigns: it ends first
		phone.tap("board_menuButton");
		phone.tap("Resign");
		phone.tap("Yes");
		phone.match("turnsIke won with a score of 0 to 0");
		assertEquals("success", HttpClient.postJson(false, "https://emailgame.wordgame.example/new/gamepost/resign/",
				new JSONObject().put("authuser", "turnsHal").put("authsecret", "pw-turnsHal").put("gid", gid).put("pid", "2")).optString("check"));
		phone.back();
		list.openStatsScreen();
		phone.settle(3);
		assertEquals(NewStatsDesignActivity.class, phone.top().getClass());
		assertTrue(Phone.texts(phone.top().getWindow().getDecorView()).contains("[1501]")); // 1500, less 16 for the loss, plus 17 for the win (Elo)
		assertEquals("1", ((TextView) phone.find("tv_streak_data")).getText().toString()); // the win ended last
	}

	@Test
	public void wordLookupShowsTheVerdict() throws Exception {
		server.GameServer.start();
		server.GameServer.addUser("turnsIvy", "turnsIvy@example.com", "pw-turnsIvy");
		phone.signIn("turnsIvy", "pw-turnsIvy", "turnsIvy@example.com");
		phone.top().startActivity(new Intent(phone.top(), DictionaryActivity.class));
		phone.settle(1);
		phone.enter(phone.type("edField", "quiz"));
		assertTrue(Phone.texts(phone.top().getWindow().getDecorView()).contains("[quiz is a valid word]"));
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		server.GameServer.start();
		server.GameServer.addUser("turnsJo", "turnsJo@example.com", "pw-turnsJo");
		phone.signIn("turnsJo", "pw-turnsJo", "turnsJo@example.com");
		phone.top().startActivity(new Intent(phone.top(), DevelopersInformationActivity.class));
		phone.settle(1);
		((EditText) phone.top().findViewById(R.id.etEmail)).setText("turnsjo@example.com");
		((EditText) phone.top().findViewById(R.id.etComments)).setText("The tiles are lovely");
		View send = phone.top().findViewById(R.id.btnSend);
		send.requestRectangleOnScreen(new android.graphics.Rect(0, 0, send.getWidth(), send.getHeight()), true);
		phone.settle(0.5);
		phone.tap(send);
		phone.settle(2);
		JSONObject mail = server.GameServer.mails().get(server.GameServer.mails().size() - 1);
		assertEquals("turnsjo@example.com", mail.getString("from"));
		assertTrue(mail.getString("message").startsWith("The tiles are lovely\n")); // decoded, as support reads it
	}
}
