/*
 * Checks MainActivity's first screen once started, and while still within the splash time, and
 * SecretSeo.isOnline against the shadowed connectivity state.
 */
package ru.drarero.SecretSEO;

import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		Steps.serveSampleSite();
	}

	@Test
	public void startShowsSplashThenBarMenuAndFirstSection() throws Exception {
		MainActivity activity = Steps.startApp().get();

		// Steps.startApp gets past the splash, so the splash is gone and the action bar shows.
		assertEquals(View.GONE, activity.findViewById(R.id.splashscreenLayout).getVisibility());
		assertTrue(activity.getSupportActionBar().isShowing());
		assertEquals("SecretSEO", activity.getSupportActionBar().getTitle());
		ListView menu = (ListView) activity.findViewById(android.R.id.list);
		// The menu has nine rows, and the first section shown is the SEO feed.
		assertEquals(9, menu.getAdapter().getCount());
		ListTemplate section = Steps.shownSection(activity);
		assertEquals("http://news-site.example/rss/seo.xml", section.link);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.admobLayout).getVisibility());
	}

	@Test
	public void splashStaysBeforeTwoSecondsAndAdSlotGoesOffline() throws Exception {
		Steps.setOnline(false);
		// Built directly rather than through Steps.startApp, so no simulated time passes and the
		// two-second splash is still up. The ad slot is hidden because the device was offline at
		// creation.
		MainActivity activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.splashscreenLayout).getVisibility());
		assertFalse(activity.getSupportActionBar().isShowing());
		assertEquals(View.GONE, activity.findViewById(R.id.admobLayout).getVisibility());
	}

	@Test
	public void isOnlineFollowsTheActiveNetwork() {
		assertTrue(SecretSeo.isOnline());
		Steps.setOnline(false);
		assertFalse(SecretSeo.isOnline());
	}
}
