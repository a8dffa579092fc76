package com.mirenor.Mirenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start: the launcher opens the splash, which leads, with no account and no network, to the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
	@Test
	public void theLauncherShowsTheSplashThenTheMainMenu() throws Exception {
		Phone phone = new Phone();
		Activity splash = phone.launch();
		assertEquals("Fun crossword game", ((TextView) splash.findViewById(R.id.tvSplashHeading)).getText().toString());

		for (int i = 0; i < 50 && phone.top() == splash; i++) phone.settle(0.1);
		assertEquals(MainMenuActivity.class, phone.top().getClass());
		Activity menu = phone.top();
		phone.settle(1);
		for (String row : new String[] {"Connect with Facebook", "Sign in with Google", "Sign in with email", "Play offline"}) {
			ArrayList<View> found = new ArrayList<>();
			menu.getWindow().getDecorView().findViewsWithText(found, row, View.FIND_VIEWS_WITH_TEXT);
			assertTrue(row, found.size() == 1 && found.get(0).isShown());
		}
		assertTrue(menu.findViewById(R.id.ivTutorialHelp).isShown());
		assertTrue(menu.findViewById(R.id.iv_SettingsButton).isShown());
	}
}
