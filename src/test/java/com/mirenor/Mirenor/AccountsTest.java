package com.mirenor.Mirenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.GameServer;

/** The account jobs from the main menu, through the app's own screens, against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountsTest {
	private final Phone phone = new Phone();

	@Before
	public void startMainMenu() throws Exception {
		GameServer.start();
		phone.start(new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class));
		phone.settle(1);
	}

	/** The stand-in identities are the phone's accounts: none stays for the next test. */
	@After
	public void signOutOfThePhone() {
		for (String p : new String[] {"google.id", "google.token", "google.name", "fb.user.id", "fb.token", "fb.user.name"})
			System.clearProperty(p);
	}

	@Test
	public void emailLoginReachesTheGamesList() throws Exception {
		GameServer.addUser("emailer1", "emailer1@example.com", "secret1");
		phone.tap("Sign in with email");
		enter(R.id.edField, "emailer1@example.com");
		assertEquals(LoginPasswdActivity.class, phone.top().getClass());
		enter(R.id.edPassField, "secret1");
		assertEquals(GamesListActivity.class, phone.top().getClass());
		assertTrue(((MainActivity) phone.top()).prefs.hasUserCredentials());
		assertEquals("emailer1", ((MainActivity) phone.top()).prefs.getUserName());
	}

	@Test
	public void wrongPasswordShowsTheAppsError() throws Exception {
		GameServer.addUser("mistyped6", "mistyped6@example.com", "right6");
		phone.tap("Sign in with email");
		enter(R.id.edField, "mistyped6@example.com");
		enter(R.id.edPassField, "wrong6");
		assertEquals(LoginPasswdActivity.class, phone.top().getClass());
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals(getString(R.string.password_incorrect), String.valueOf(message.getText()));
	}

	@Test
	public void newAccountIsRegistered() throws Exception {
		GameServer.addUser("takenname", "taken@example.com", "pw");
		phone.tap("Sign in with email");
		enter(R.id.edField, "newcomer2@example.com");
		assertEquals(SelectUserNameActivity.class, phone.top().getClass());
		enter(R.id.edField, "takenname");
		assertTrue(text(R.id.tv_usernameHints).startsWith("The selected username is not available"));
		enter(R.id.edField, "newcomer2");
		assertEquals(SelectPasswordActivity.class, phone.top().getClass());
		enter(R.id.edPassField, "secret2");
		assertEquals(GamesListActivity.class, phone.top().getClass());
		assertEquals("newcomer2", ((MainActivity) phone.top()).prefs.getUserName());
	}

	@Test
	public void forgotPasswordMailsTheUser() throws Exception {
		GameServer.addUser("forgetful3", "forgetful3@example.com", "lost");
		int before = GameServer.mails().size();
		phone.tap("Sign in with email");
		enter(R.id.edField, "forgetful3@example.com");
		phone.tap(getString(R.string.forgot_password));
		phone.settle(2);
		List<JSONObject> mails = GameServer.mails();
		assertEquals(before + 1, mails.size());
		assertTrue(mails.get(mails.size() - 1).toString().contains("forgetful3@example.com"));
	}

	@Test
	public void googleSignInReachesTheGamesList() throws Exception {
		System.setProperty("google.id", "g-4");
		System.setProperty("google.token", "gtoken-4");
		System.setProperty("google.name", "Gina Four");
		GameServer.addUser("ginafour", "gina4@example.com", "pw4");
		GameServer.addGoogleToken("gtoken-4", "gina4@example.com");
		phone.tap("Sign in with Google");
		phone.settle(2);
		assertEquals(GamesListActivity.class, phone.top().getClass());
		assertEquals("ginafour", ((MainActivity) phone.top()).prefs.getUserName());
	}

	@Test
	public void facebookLoginReachesTheGamesList() throws Exception {
		System.setProperty("fb.user.id", "fb-5");
		System.setProperty("fb.token", "fbtoken-5");
		System.setProperty("fb.user.name", "Fay Five");
		phone.tap("Connect with Facebook");
		phone.settle(2);
		assertEquals(GamesListActivity.class, phone.top().getClass());
		assertTrue(app.game2.SessionManager.isLoggedIn());
	}

	private String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private String text(int id) {
		return String.valueOf(((TextView) phone.top().findViewById(id)).getText());
	}

	/** Types into a field and sends the keyboard's Done, as the email screens take it, and Enter, as the password screens do. */
	private void enter(int id, String text) throws Exception {
		EditText field = phone.type(phone.top().getResources().getResourceEntryName(id), text);
		if (id == R.id.edField) phone.done(field);
		else phone.enter(field);
	}
}
