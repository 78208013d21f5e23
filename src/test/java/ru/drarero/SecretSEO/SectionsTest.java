/*
 * Covers the section list of the main screen: the first feed load and page downloads,
 * pull-to-refresh with and without a changed first item, switching sections from the sliding menu,
 * the selection mark in a scrolled menu, rotation, and the list cache written when the main screen
 * ends. The sample feed at Steps.FEED is rewritten where a test needs a different first link.
 */
package ru.drarero.SecretSEO;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

	/**
	 * This item links to news/2.html, which is not the current first link, so prepending it counts
	 * as a changed feed.
	 */
	private static final String NEW_FIRST_ITEM = "<item><title>Свежая новость</title>"
			+ "<link>http://news-site.example/news/2.html</link><description>Новое</description>"
			+ "<pubDate>Tue, 15 Dec 2026 08:00:00 +0300</pubDate></item>";

	@Before
	public void setUp() throws Exception {
		Steps.serveSampleSite();
	}

	private static String feedWithNewFirstItem() throws Exception {
		// The feed is read from the served directory and the new item is placed before its first
		// item, giving four items with a new first link.
		String feed = new String(Files.readAllBytes(Steps.SITE.resolve(Steps.FEED)), "UTF-8");
		return feed.replaceFirst("<item>", NEW_FIRST_ITEM + "<item>");
	}

	@Test
	public void firstStartShowsTheFeedThenDownloadsEachPage() throws Exception {
		MainActivity activity = Steps.startApp().get();
		ListTemplate section = Steps.shownSection(activity);
		Steps.waitFor(() -> Steps.pagesLoaded(section));

		assertEquals(3, section.getData().size());
		ListView list = Steps.pullList(activity).getRefreshableView();
		// Child 0 is the pull list's header, so child 1 shows data index 0.
		View first = list.getChildAt(1);
		assertEquals("Видеообзор: обновление поиска", Steps.text(first, R.id.tvHeader));
		assertEquals("Что изменилось в выдаче за неделю.", Steps.text(first, R.id.tvText));
		assertEquals("Mon, 14 Dec 2026 10:00:00 +0300", Steps.text(first, R.id.tvDate));
		ImageView icon = (ImageView) first.findViewById(R.id.ivImg);
		// An item with no image keeps the default icon. Child 3's picture arrives later as a
		// 96-pixel-wide bitmap, so the test waits for it.
		assertEquals(R.drawable.icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
		ImageView picture = (ImageView) list.getChildAt(3).findViewById(R.id.ivImg);
		Steps.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 96);

		// The downloaded page is stored already cut: head kept, body from the entry table, YouTube
		// embeds rewritten and the ad block dropped.
		String page = (String) section.getData().get(0).get("htmlCode");
		assertTrue(page.startsWith("<html><head><meta charset=\"utf-8\">"));
		assertTrue(page.contains("<body><table class=\"entryTable\">"));
		assertTrue(page.contains("<a href=\"vnd.youtube:dQw4w9WgXcQ\">"));
		assertFalse(page.contains("yottos_advertise"));
	}

	@Test
	public void pullReplacesTheListOnlyWhenTheFirstLinkChanges() throws Exception {
		MainActivity activity = Steps.startApp().get();
		ListTemplate section = Steps.shownSection(activity);
		Steps.waitFor(() -> Steps.pagesLoaded(section));
		Map<String, Object> kept = section.getData().get(0);

		// With the same first link, the pull keeps the very same item maps and their downloaded
		// pages.
		Steps.pullDown(Steps.pullList(activity));
		Steps.waitFor(() -> !Steps.pullList(activity).isRefreshing());
		assertSame(kept, section.getData().get(0));
		assertTrue((Boolean) kept.get("htmlLoaded"));

		Steps.writeSiteFile(Steps.FEED, feedWithNewFirstItem());
		Steps.pullDown(Steps.pullList(activity));
		// With a new first link, the list is replaced by the four feed items and their pages are
		// downloaded again.
		Steps.waitFor(() -> section.getData().size() == 4);
		assertEquals("Свежая новость", section.getData().get(0).get("title"));
		Steps.waitFor(() -> !Steps.pullList(activity).isRefreshing());
		Steps.waitFor(() -> Steps.pagesLoaded(section));
	}

	@Test
	public void pullOfflineToastsAndStopsTheIndicator() throws Exception {
		MainActivity activity = Steps.startApp().get();
		Steps.waitFor(() -> Steps.pagesLoaded(Steps.shownSection(activity)));
		Steps.setOnline(false);

		// Offline, the pull shows a toast and the refresh indicator stops instead of waiting.
		Steps.pullDown(Steps.pullList(activity));

		assertEquals("Подключение к интернет отсутствует!", ShadowToast.getTextOfLatestToast());
		assertFalse(Steps.pullList(activity).isRefreshing());
	}

	@Test
	public void menuRowSwitchesTheSectionAndClosesTheMenu() throws Exception {
		MainActivity activity = Steps.startApp().get();
		Steps.waitFor(() -> Steps.pagesLoaded(Steps.shownSection(activity)));
		ListView menu = (ListView) activity.findViewById(android.R.id.list);
		shadowOf(menu).performItemClick(0);
		View window = activity.getWindow().getDecorView();
		// Touch events are built by hand: a drag from x 100 to x 250 at y 200 opens the sliding
		// menu.
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 200, 0));
		assertTrue(activity.getSlidingMenu().isMenuShowing());

		// Tapping row 1 switches to the search feed, titles the bar, closes the menu and marks
		// only that row.
		shadowOf(menu).performItemClick(1);
		Steps.settle();

		assertEquals("Поисковые системы", activity.getSupportActionBar().getTitle());
		ListTemplate second = Steps.shownSection(activity);
		assertEquals("http://news-site.example/rss/search.xml", second.link);
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		int selected = activity.getResources().getColor(R.color.item_selected);
		assertEquals(selected, ((ColorDrawable) menu.getChildAt(1).getBackground()).getColor());
		assertEquals(0, ((ColorDrawable) menu.getChildAt(0).getBackground()).getColor());
		// The new section starts empty and only fills on a pull.
		assertTrue(second.getData().isEmpty());

		Steps.writeSiteFile("rss/search.xml", "<rss><channel>" + NEW_FIRST_ITEM + "</channel></rss>");
		Steps.pullDown(Steps.pullList(activity));
		Steps.waitFor(() -> second.getData().size() == 1);
	}

	@Test
	@Config(qualifiers = "land")
	public void menuScrolledStillMovesTheMarkToTheTappedRow() throws Exception {
		MainActivity activity = Steps.startApp().get();
		ListView menu = (ListView) activity.findViewById(android.R.id.list);
		menu.setSelection(8);
		Steps.idle();
		menu.performItemClick(menu.getChildAt(8 - menu.getFirstVisiblePosition()), 8, 8);
		menu.setSelection(0);
		Steps.idle();

		menu.performItemClick(menu.getChildAt(1), 1, 1);
		Steps.idle();

		assertEquals("http://news-site.example/rss/search.xml", Steps.shownSection(activity).link);
		int selected = activity.getResources().getColor(R.color.item_selected);
		// Only row 1 may carry the selected colour. Rows without a background count as 0, so the
		// mark left on row 8 must have been cleared.
		for (int i = 0; i < menu.getChildCount(); i++) {
			ColorDrawable mark = (ColorDrawable) menu.getChildAt(i).getBackground();
			assertEquals(i == 1 ? selected : 0, mark == null ? 0 : mark.getColor());
		}
	}

	@Test
	public void rotationKeepsTheChosenSectionShownInTheNewScreen() throws Exception {
		Steps.writeSiteFile("rss/search.xml", "<rss><channel>" + NEW_FIRST_ITEM + "</channel></rss>");
		ActivityController<MainActivity> controller = Steps.startApp();
		shadowOf((ListView) controller.get().findViewById(android.R.id.list)).performItemClick(1);
		Steps.settle();
		ListTemplate chosen = Steps.shownSection(controller.get());
		Steps.pullDown(Steps.pullList(controller.get()));
		Steps.waitFor(() -> chosen.getData().size() == 1);

		RuntimeEnvironment.setQualifiers("+land");
		MainActivity rotated = controller.recreate().get();
		Steps.settle();

		// The same ListTemplate object is shown after recreation, while its rows are inflated with
		// the new activity as their context.
		assertSame(chosen, Steps.shownSection(rotated));
		assertSame(rotated, Steps.pullList(rotated).getRefreshableView().getChildAt(1).getContext());
	}

	@Test
	public void listsAreCachedWhenTheMainScreenEndsAndRestoredAtTheNextStart() throws Exception {
		File cache = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "cache.ckd");
		File favorites = new File(cache.getParentFile(), "favorites.fv");
		ActivityController<MainActivity> first = Steps.startApp();
		Steps.waitFor(() -> Steps.pagesLoaded(Steps.shownSection(first.get())));
		// Ending the main screen is what writes the list cache. The favourites file exists
		// afterwards too.
		first.pause().stop().destroy();
		// CACHE_STATE absent: the cache is deleted once, and the setting then reads false.
		assertFalse(cache.exists());
		assertTrue(favorites.exists());
		assertFalse(first.get().getSharedPreferences("com.drarero.Secret_SEO", Context.MODE_PRIVATE)
				.getBoolean(first.get().getString(R.string.CACHE_STATE), true));

		// The second run ends with the setting false and so writes cache.ckd.
		ActivityController<MainActivity> second = Steps.startApp();
		Steps.waitFor(() -> Steps.pagesLoaded(Steps.shownSection(second.get())));
		second.pause().stop().destroy();
		assertTrue(cache.exists());

		// The third start reads the cache. It shows the three cached items with their pages, not
		// the four in the changed feed.
		Steps.writeSiteFile(Steps.FEED, feedWithNewFirstItem());
		MainActivity third = Steps.startApp().get();
		Steps.settle();
		ListTemplate section = Steps.shownSection(third);
		assertEquals(3, section.getData().size());
		assertEquals("Видеообзор: обновление поиска", section.getData().get(0).get("title"));
		assertTrue(Steps.pagesLoaded(section));
	}
}
