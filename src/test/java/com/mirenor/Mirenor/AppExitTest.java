package com.mirenor.Mirenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Exit: Back on the main menu closes it and shows the leaving screen, whose tap finishes the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppExitTest {
	@Test
	public void backLeavesThroughTheExitScreen() {
		Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		menu.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(menu.isFinishing());
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AppExitActivity.class.getName(), next.getComponent().getClassName());
		Activity exit = Robolectric.buildActivity(AppExitActivity.class, next).setup().get();
		exit.findViewById(R.id.rlMain).performClick();
		assertTrue(exit.isFinishing());
	}
}
