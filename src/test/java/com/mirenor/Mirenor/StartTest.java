package com.mirenor.Mirenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The start: the launcher opens the splash, which leads, with no account and no network, to the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
	@Test
	public void theLauncherShowsTheSplashThenTheMainMenu() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		assertEquals("Fun crossword game", ((TextView) splash.findViewById(R.id.tvSplashHeading)).getText().toString());

		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
		Activity menu = Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (String row : new String[] {"Connect with Facebook", "Sign in with Google", "Sign in with email", "Play offline"}) {
			ArrayList<View> found = new ArrayList<>();
			menu.getWindow().getDecorView().findViewsWithText(found, row, View.FIND_VIEWS_WITH_TEXT);
			assertTrue(row, found.size() == 1 && found.get(0).isShown());
		}
		assertTrue(menu.findViewById(R.id.ivTutorialHelp).isShown());
		assertTrue(menu.findViewById(R.id.iv_SettingsButton).isShown());
	}
}
