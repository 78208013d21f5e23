/*
 * Robolectric tests of the app's side menu. One picks the settings entry, changes three
 * preferences in the settings activity, leaves it by the home button, then checks the stored
 * values, the emptied favourites, an article's text size and the cache file present after the main
 * activity is destroyed. The other opens the info entry and checks that each social button starts
 * a view intent carrying its link string. setUp serves a fresh sample site, starts the app and
 * waits until every article of the shown section has its page loaded, so both tests begin with a
 * filled list.
 */
package ru.drarero.SecretSEO;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndInfoTest {

	private ActivityController<MainActivity> main;
	private ListView menu;

	@Before
	public void setUp() throws Exception {
		// Must come before startApp: it resets the site files and the app's singletons, which the
		// start would otherwise reuse.
		Steps.serveSampleSite();
		main = Steps.startApp();
		// Polls for up to about 10 s. The rows must be loaded before the tests click the menu or
		// the list.
		Steps.waitFor(() -> Steps.pagesLoaded(Steps.shownSection(main.get())));
		menu = (ListView) main.get().findViewById(android.R.id.list);
	}

	@Test
	public void settingsShowSaveAndAreUsedByTheApp() throws Exception {
		// Setting CACHE_STATE to true here is what makes the clear-cache box show checked once the
		// settings screen opens.
		SharedPreferences prefs = main.get().getSharedPreferences("com.drarero.Secret_SEO", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("CACHE_STATE", true).commit();
		// One favourite, even an empty map, lets the check on emptied data show that clearing
		// really happened.
		FavoritesSingleton.getInstance(main.get()).addToData(new HashMap<String, Object>());
		ListTemplate shown = Steps.shownSection(main.get());

		// Position 7 of the side menu starts Preference as a separate activity and must leave the
		// shown section as it was.
		shadowOf(menu).performItemClick(7);
		Steps.settle();
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Preference.class.getName(), intent.getComponent().getClassName());
		assertEquals(shown, Steps.shownSection(main.get()));
		ActivityController<Preference> settings = Robolectric.buildActivity(Preference.class, intent).setup();
		Preference screen = settings.get();
		assertEquals("Настройки", screen.getTitle());
		CheckBoxPreference clearCache = (CheckBoxPreference) screen.findPreference("ccCbx");
		CheckBoxPreference clearFavourites = (CheckBoxPreference) screen.findPreference("cfCbx");
		ListPreference font = (ListPreference) screen.findPreference("fLstPrf");
		assertTrue(clearCache.isChecked());
		assertEquals("1", font.getValue());

		clearCache.setChecked(false);
		clearFavourites.setChecked(true);
		// The font value "3" is expected back as the int 3 under FONT_SIZE, and as
		// WebSettings.TextSize.LARGER in an article.
		font.setValue("3");
		// The home item finishes the screen. Prefs are read only after the full pause, stop and
		// destroy, so the check holds whichever of these steps saves them.
		screen.onMenuItemSelected(0, new RoboMenuItem(android.R.id.home));
		assertTrue(screen.isFinishing());
		settings.pause().stop().destroy();

		assertFalse(prefs.getBoolean("CACHE_STATE", true));
		assertEquals(3, prefs.getInt("FONT_SIZE", 0));
		assertTrue(FavoritesSingleton.getInstance(main.get()).data.isEmpty());
		// Clearing favourites is a one-off action: the box is expected to be unchecked again
		// afterwards.
		assertFalse(clearFavourites.isChecked());

		ListView list = Steps.pullList(main.get()).getRefreshableView();
		shadowOf(list).performItemClick(1);
		// The ArticleActivity is built from the intent the row click started, so its WebView shows
		// whether the saved font size reached it.
		ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
		assertEquals(WebSettings.TextSize.LARGER, ((WebView) article.findViewById(R.id.webView1)).getSettings().getTextSize());
		main.pause().stop().destroy();
		// The cache file is expected after destroy even though CACHE_STATE is now false.
		assertTrue(new File(main.get().getCacheDir(), "cache.ckd").exists());
	}

	@Test
	public void infoButtonsOpenTheirLinks() throws Exception {
		// Position 8 may lie below the visible rows, so the list is scrolled and laid out first.
		// The child index is the position minus the first visible one, e.g. first visible 3 gives
		// child 5.
		menu.setSelection(8);
		Steps.idle();
		menu.performItemClick(menu.getChildAt(8 - menu.getFirstVisiblePosition()), 8, 8);
		Steps.settle();
		// The info entry swaps InfoFragment into content_frame instead of starting an activity.
		assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof InfoFragment);

		int[] buttons = { R.id.vk_image_view, R.id.fb_image_view, R.id.pin_image_view, R.id.tumb_image_view,
				R.id.twitter_image_view, R.id.google_image_view };
		// Paired with buttons by index: button i's view intent must carry the text of link string
		// i.
		int[] links = { R.string.VK_LINK, R.string.FB_LINK, R.string.PIN_LINK, R.string.TM_LINK, R.string.TW_LINK, R.string.GG_LINK };
		for (int i = 0; i < buttons.length; i++) {
			main.get().findViewById(buttons[i]).performClick();
			Intent view = shadowOf(main.get()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(main.get().getString(links[i]), view.getDataString());
		}
	}
}
