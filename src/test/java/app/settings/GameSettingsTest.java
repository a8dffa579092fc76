package app.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings are kept in the preference file: a changed toggle is still set when the app starts again. */
@RunWith(RobolectricTestRunner.class)
public class GameSettingsTest {
	@Test
	public void aToggleSurvivesARestart() {
		Context context = RuntimeEnvironment.getApplication();
		GameSettings settings = new GameSettings(context);
		boolean before = settings.isHighPriority();
		settings.setHighPriority(!before);
		GameSettings restarted = new GameSettings(context);
		assertEquals(!before, restarted.isHighPriority());
	}
}
