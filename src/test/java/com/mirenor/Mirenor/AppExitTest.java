package com.mirenor.Mirenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Exit: Back on the main menu closes it and shows the leaving screen, whose tap finishes the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppExitTest {
	@Test
	public void backLeavesThroughTheExitScreen() throws Exception {
		Phone phone = new Phone();
		Activity menu = phone.start(new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class));
		phone.back();
		assertTrue(menu.isFinishing());
		phone.settle(0.1);
		assertEquals(AppExitActivity.class, phone.top().getClass());
		Activity exit = phone.top();
		phone.tap("rlMain");
		assertTrue(exit.isFinishing());
	}
}
