package com.mirenor.Mirenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.mirenor.models.SettingsImageBtn;

import app.common.GameConstants.PreferenceKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A settings toggle, tapped, keeps its new state when the screen is made again; signing out leads back to the sign-in menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsActivityTest {
	@Test
	public void aTappedToggleKeepsItsState() {
		ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		SettingsImageBtn sound = screen.get().findViewById(R.id.txt_sound_btn);
		int before = sound.getIndex();
		sound.performClick();
		assertEquals(1 - before, sound.getIndex());
		screen.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1 - before, ((SettingsImageBtn) screen.get().findViewById(R.id.txt_sound_btn)).getIndex());
	}

	@Test
	public void signingOutLeadsBackToTheSignInMenu() throws Exception {
		server.GameServer.start();
		server.GameServer.addUser("leaver7", "leaver7@example.com", "pw-leaver7");
		Phone phone = new Phone();
		MainActivity list = (MainActivity) phone.signIn("leaver7", "pw-leaver7", "leaver7@example.com");
		phone.tap("ivGameListSettings");
		phone.match("\\d{4}-\\d{4}-\\d{4}"); // My global ID: the user's guid, as the share text and the global game show it
		View logout = phone.find("iv_mirenor_image");
		logout.requestRectangleOnScreen(new Rect(0, 0, logout.getWidth(), logout.getHeight()), true); // scrolled to
		phone.tap(logout);
		phone.tap(list.getString(R.string.OK));
		phone.back();
		phone.settle(2);
		assertEquals(MainMenuActivity.class, phone.top().getClass());
		phone.find("Sign in with email");
		SharedPreferences stored = list.getSharedPreferences(PreferenceKey.USER_SETTINGS_FILE_NAME.name(), Activity.MODE_PRIVATE);
		assertNull(stored.getString(PreferenceKey.LEXPRO_EG_USER_NAME.name(), null));
		assertNull(stored.getString(PreferenceKey.LEXPRO_EG_USER_PWD.name(), null));
	}
}
