/*
 * Exercises FavoritesSingleton and FavoritesActivity: opening the list from the main screen's
 * star, opening a favourite's stored page offline, deleting checked rows in action mode, and
 * keeping favourites across restarts. setUp serves the sample site, starts the app and waits until
 * the shown section's pages are downloaded, so the favourites added from it carry their stored
 * pages.
 */
package ru.drarero.SecretSEO;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		Steps.serveSampleSite();
		main = Steps.startApp();
		Steps.waitFor(() -> Steps.pagesLoaded(Steps.shownSection(main.get())));
	}

	/** Adds the section's first items to the favourites, as the article screen's "add" does. */
	private void addFavourites(int count) {
		// The items are the section's own maps, including the downloaded htmlCode that the offline
		// open then shows.
		for (int i = 0; i < count; i++)
			FavoritesSingleton.getInstance(main.get()).addToData(Steps.shownSection(main.get()).getData().get(i));
	}

	/** Taps the star in the main screen's action bar and starts the screen it asks for. */
	private FavoritesActivity openFavourites() {
		// A fresh FavoritesActivity is built on every call, so each one reads the favourites as
		// they are at that moment.
		Steps.actionItem(main.get(), "Save").performClick();
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(FavoritesActivity.class.getName(), intent.getComponent().getClassName());
		FavoritesActivity favourites = Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();
		Steps.idle();
		return favourites;
	}

	/**
	 * The favourites list has no header row, so child index equals position in the data.
	 */
	private static View row(FavoritesActivity favourites, int index) {
		return ((ListView) favourites.findViewById(R.id.listView1)).getChildAt(index);
	}

	@Test
	public void starOpensTheFavouritesList() {
		// With nothing added yet, the empty layout is shown.
		FavoritesActivity empty = openFavourites();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.EmptyLayout).getVisibility());

		addFavourites(2);
		FavoritesActivity favourites = openFavourites();

		assertEquals("Избранное", favourites.getTitle());
		assertEquals(View.GONE, favourites.findViewById(R.id.EmptyLayout).getVisibility());
		assertEquals("Как выбрать ключевые слова", Steps.text(row(favourites, 1), R.id.tvHeader));
		assertEquals("Пять шагов к семантическому ядру.", Steps.text(row(favourites, 1), R.id.tvText));
		assertEquals("Sun, 13 Dec 2026 12:30:00 +0300", Steps.text(row(favourites, 1), R.id.tvDate));
		favourites.onMenuItemSelected(0, new RoboMenuItem(android.R.id.home));
		assertTrue(favourites.isFinishing());
	}

	@Test
	public void favouriteOpensItsStoredPageOffline() {
		addFavourites(1);
		FavoritesActivity favourites = openFavourites();
		// Going offline after the list is up shows that opening a favourite needs no network.
		Steps.setOnline(false);

		shadowOf((ListView) favourites.findViewById(R.id.listView1)).performItemClick(0);

		Intent intent = shadowOf(favourites).getNextStartedActivity();
		// Favourites use the offline action, which the manifest also routes to ArticleActivity,
		// and the page comes from the map's htmlCode.
		assertEquals("ru.drarero.SecretSEO.showOfflineArticle", intent.getAction());
		assertEquals(ArticleActivity.class.getName(),
				favourites.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) article.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL();
		assertEquals(((Map<?, ?>) intent.getSerializableExtra("map")).get("htmlCode"), page.data);
		// The stored link already ends in ?dev=1 and this path appends another, so the expected
		// base URL carries it twice.
		assertEquals("http://news-site.example/news/1.html?dev=1?dev=1", page.baseUrl);
	}

	@Test
	public void checkedFavouritesAreDeletedInActionMode() {
		addFavourites(2);
		FavoritesActivity favourites = openFavourites();
		// Action mode shows a checkbox on each row. "delete_false" is offered while nothing is
		// checked and "delete_true" once something is.
		Steps.actionItem(favourites, "ActionModeOn").performClick();
		Steps.idle();
		assertEquals(View.VISIBLE, row(favourites, 0).findViewById(R.id.cbLayout).getVisibility());
		assertNotNull(Steps.actionItem(favourites, "delete_false"));

		// Checking row 0 swaps in delete_true. Unchecking it swaps back, and checking row 1 leaves
		// that row as the one deleted, so the first favourite remains.
		row(favourites, 0).findViewById(R.id.cBox).performClick();
		assertNull(Steps.actionItem(favourites, "delete_false"));
		row(favourites, 0).findViewById(R.id.cBox).performClick();
		assertNull(Steps.actionItem(favourites, "delete_true"));
		row(favourites, 1).findViewById(R.id.cBox).performClick();
		Steps.actionItem(favourites, "delete_true").performClick();

		assertEquals(1, FavoritesSingleton.getInstance(favourites).data.size());
		assertEquals("Видеообзор: обновление поиска", FavoritesSingleton.getInstance(favourites).data.get(0).get("title"));
		// Leaving action mode hides the checkboxes again. One favourite is left, so the empty
		// layout stays hidden.
		back(favourites);
		assertEquals(View.GONE, row(favourites, 0).findViewById(R.id.cbLayout).getVisibility());
		assertEquals(View.GONE, favourites.findViewById(R.id.EmptyLayout).getVisibility());

		Steps.actionItem(favourites, "ActionModeOn").performClick();
		Steps.idle();
		row(favourites, 0).findViewById(R.id.cBox).performClick();
		Steps.actionItem(favourites, "delete_true").performClick();
		back(favourites);
		// Deleting the last favourite shows the empty layout once action mode ends.
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.EmptyLayout).getVisibility());
	}

	private static void back(FavoritesActivity favourites) {
		View decor = favourites.getWindow().getDecorView();
		// Both down and up are dispatched, since back is handled on key release.
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Steps.idle();
	}

	@Test
	public void favouritesAreKeptAcrossRestarts() throws Exception {
		addFavourites(1);
		// The main screen is ended before simulating a new process, so the favourite is read back
		// from storage rather than from memory.
		main.pause().stop().destroy();

		Steps.newProcess();
		main = Steps.startApp();

		FavoritesActivity favourites = openFavourites();
		assertEquals("Видеообзор: обновление поиска", Steps.text(row(favourites, 0), R.id.tvHeader));
	}

	@Test
	public void favouritesRules() throws Exception {
		// readCache returns null because no favourites file has been written in this test yet.
		FavoritesSingleton singleton = FavoritesSingleton.getInstance(main.get());
		assertNull(singleton.readCache());
		Map<String, Object> a = new HashMap<String, Object>();
		a.put("link", "http://news-site.example/a");
		a.put("title", "A");
		singleton.addToData(a);
		assertTrue(singleton.isExists("http://news-site.example/a"));
		assertFalse(singleton.isExists("http://news-site.example/b"));
		// Deleting a link that is not present leaves the data unchanged.
		singleton.delete("http://news-site.example/b");
		assertEquals(1, singleton.data.size());
		// The file is written while "a" is present. The later delete and deleteFavorites only
		// change memory, so the file still holds one entry and a new process reloads it.
		singleton.writeFavorites();
		singleton.delete("http://news-site.example/a");
		assertFalse(singleton.isExists("http://news-site.example/a"));

		singleton.deleteFavorites();
		assertEquals(0, singleton.data.size());
		assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "favorites.fv").exists());
		Steps.newProcess();
		assertEquals(1, FavoritesSingleton.getInstance(main.get()).data.size());
	}
}
