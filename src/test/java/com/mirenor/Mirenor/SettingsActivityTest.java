package com.mirenor.Mirenor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mirenor.models.SettingsImageBtn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A settings toggle, tapped, keeps its new state when the screen is made again. */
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
}
