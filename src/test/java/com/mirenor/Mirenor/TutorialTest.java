package com.mirenor.Mirenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.mirenor.swipes.SwipeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The tutorial: a swipe to the left shows the next page, and the page after it is made ready. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TutorialTest {
	@Test
	public void aSwipeShowsTheNextPage() throws Exception {
		Phone phone = new Phone();
		phone.start(new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class));
		phone.settle(1);
		SwipeView pages = phone.top().findViewById(R.id.swipe_view);
		phone.drag(pages, -0.6f * pages.getWidth(), 0);
		assertEquals(1, pages.getCurrentPage());
		assertTrue(((ViewGroup) pages.getChildContainer().getChildAt(2)).getChildCount() > 0);
	}
}
