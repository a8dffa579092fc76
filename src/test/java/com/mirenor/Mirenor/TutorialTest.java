package com.mirenor.Mirenor;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The tutorial: a swipe to the left shows the next page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TutorialTest {
	@Test
	public void aSwipeShowsTheNextPage() throws Exception {
		Phone phone = new Phone();
		phone.start(new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class));
		phone.settle(1);
		View pages = phone.find("swipe_view");
		phone.drag(pages, -0.6f * pages.getWidth(), 0);
		int[] at = new int[2];
		phone.find(phone.top().getString(R.string.game_objective)).getLocationOnScreen(at);
		assertTrue(at[0] >= 0 && at[0] < pages.getWidth()); // the next page's heading is on screen
	}
}
