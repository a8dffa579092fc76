package com.mirenor.Mirenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.GameServer;

/** The account jobs from the main menu, through the app's own screens, against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountsTest {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

	@Before
	public void startMainMenu() throws Exception {
		GameServer.start();
		stack.add(Robolectric.buildActivity(MainMenuActivity.class).setup());
		settle(1);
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
		tap("Sign in with email");
		enter(R.id.edField, "emailer1@example.com");
		assertEquals(LoginPasswdActivity.class, top().getClass());
		enter(R.id.edPassField, "secret1");
		assertEquals(GamesListActivity.class, top().getClass());
		assertTrue(((MainActivity) top()).prefs.hasUserCredentials());
		assertEquals("emailer1", ((MainActivity) top()).prefs.getUserName());
	}

	@Test
	public void wrongPasswordShowsTheAppsError() throws Exception {
		GameServer.addUser("mistyped6", "mistyped6@example.com", "right6");
		tap("Sign in with email");
		enter(R.id.edField, "mistyped6@example.com");
		enter(R.id.edPassField, "wrong6");
		assertEquals(LoginPasswdActivity.class, top().getClass());
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals(getString(R.string.password_incorrect), String.valueOf(message.getText()));
	}

	@Test
	public void newAccountIsRegistered() throws Exception {
		GameServer.addUser("takenname", "taken@example.com", "pw");
		tap("Sign in with email");
		enter(R.id.edField, "newcomer2@example.com");
		assertEquals(SelectUserNameActivity.class, top().getClass());
		enter(R.id.edField, "takenname");
		assertTrue(text(R.id.tv_usernameHints).startsWith("The selected username is not available"));
		enter(R.id.edField, "newcomer2");
		assertEquals(SelectPasswordActivity.class, top().getClass());
		enter(R.id.edPassField, "secret2");
		assertEquals(GamesListActivity.class, top().getClass());
		assertEquals("newcomer2", ((MainActivity) top()).prefs.getUserName());
	}

	@Test
	public void forgotPasswordMailsTheUser() throws Exception {
		GameServer.addUser("forgetful3", "forgetful3@example.com", "lost");
		int before = GameServer.mails().size();
		tap("Sign in with email");
		enter(R.id.edField, "forgetful3@example.com");
		tap(getString(R.string.forgot_password));
		settle(2);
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
		tap("Sign in with Google");
		settle(2);
		assertEquals(GamesListActivity.class, top().getClass());
		assertEquals("ginafour", ((MainActivity) top()).prefs.getUserName());
	}

	@Test
	public void facebookLoginReachesTheGamesList() throws Exception {
		System.setProperty("fb.user.id", "fb-5");
		System.setProperty("fb.token", "fbtoken-5");
		System.setProperty("fb.user.name", "Fay Five");
		tap("Connect with Facebook");
		settle(2);
		assertEquals(GamesListActivity.class, top().getClass());
		assertTrue(app.game2.SessionManager.isLoggedIn());
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private String text(int id) {
		return String.valueOf(((TextView) top().findViewById(id)).getText());
	}

	/** Types into a field and sends the keyboard's Done, as the email screens take it, and Enter, as the password screens do. */
	private void enter(int id, String text) throws Exception {
		EditText field = top().findViewById(id);
		field.setText(text);
		if (id == R.id.edField) field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		else {
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		}
		settle(2);
	}

	/** A finger's press and release at the centre of the view showing this text. */
	private void tap(String label) throws Exception {
		View v = find(top().getWindow().getDecorView(), label);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle(1);
	}

	private static View find(View v, String label) {
		if (v instanceof TextView && label.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())) return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) v).getChildAt(i), label);
				if (found != null) return found;
			}
		return null;
	}

	/** Lets the app's threads and main looper run, starting the activities it asks for and closing finished ones. */
	private void settle(double seconds) throws Exception {
		for (int i = 0; i < seconds * 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (next.getComponent() == null) continue; // another app (the permission prompt)
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				// REORDER_TO_FRONT: the screen already on top stays, no second instance.
				if ((next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0 && !stack.isEmpty() && top().getClass() == cls) continue;
				if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
				stack.add(Robolectric.buildActivity(cls, next).setup());
			}
			for (int j = stack.size() - 1; j >= 0; j--) {
				Activity done = stack.get(j).get();
				if (!done.isFinishing()) continue;
				boolean wasTop = j == stack.size() - 1;
				ActivityController<? extends Activity> c = stack.remove(j);
				if (wasTop) c.pause().stop();
				c.destroy();
				if (!wasTop || stack.isEmpty()) continue;
				shadowOf(top()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
				stack.get(stack.size() - 1).restart().resume();
			}
		}
	}
}
