/*
 * Opens articles the way the section list does and checks ArticleActivity. It covers pages shown
 * from the stored copy, pages fetched and cut on opening, refusal to open offline, sharing,
 * favourites, YouTube links, the ad slot and home. Rows are tapped through the pull list and the
 * started intent is resolved and built as an activity. pageCutRules then builds intents by hand to
 * exercise the start and end tags.
 */
package ru.drarero.SecretSEO;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// The page written here lacks a head, so the list's download leaves it not downloaded and
		// opening it triggers a fetch.
		Steps.serveSampleSite();
		// A page with no head is left not downloaded by the list, so it is fetched when opened.
		Steps.writeSiteFile("news/2.html", "<body><table class=\"entryTable\">Текст</table><div id=\"yottos_advertise\"></div>");
	}

	/** Starts the app and waits for the list's downloads. */
	private ListView startList() throws Exception {
		main = Steps.startApp().get();
		ListTemplate section = Steps.shownSection(main);
		// The pull list has a header row, so data index 2 is the last item. Its htmlLoaded flag is
		// the last one set once the list's downloads finish, which makes it the thing to wait for.
		Steps.waitFor(() -> section.getData().size() == 3 && (Boolean) section.getData().get(2).get("htmlLoaded"));
		return Steps.pullList(main).getRefreshableView();
	}

	/** Taps the list's row at position and returns the intent it started. */
	private Intent tap(int position) throws Exception {
		// Row positions count the header, so position 1 is data index 0 and position 2 is data
		// index 1, the headless news/2.html.
		shadowOf(startList()).performItemClick(position);
		return shadowOf(main).getNextStartedActivity();
	}

	private static ArticleActivity open(Intent intent) {
		// Resolving through the package manager checks that the manifest routes the intent's
		// action to ArticleActivity before the activity is built with it.
		assertEquals(ArticleActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name);
		return Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
	}

	private static ShadowWebView web(ArticleActivity article) {
		return shadowOf((WebView) article.findViewById(R.id.webView1));
	}

	@Test
	public void downloadedArticleOpensFromItsStoredPage() throws Exception {
		Intent intent = tap(1);
		assertEquals("ru.drarero.SecretSEO.showArticle", intent.getAction());
		assertEquals("<table class=\"entryTable\"", intent.getStringExtra("startTag"));
		Map<?, ?> map = (Map<?, ?>) intent.getSerializableExtra("map");

		ArticleActivity article = open(intent);
		Steps.settle();

		assertEquals("Видеообзор: обновление поиска", article.getSupportActionBar().getTitle());
		assertEquals(map.get("htmlCode"), web(article).getLastLoadDataWithBaseURL().data);
		// The link as stored from the feed already carries the ?dev=1 that ParseXML appends.
		assertEquals("http://news-site.example/news/1.html?dev=1", web(article).getLastLoadDataWithBaseURL().baseUrl);
		WebView webView = (WebView) article.findViewById(R.id.webView1);
		// With no FONT_SIZE saved; the settings test covers a saved one.
		assertEquals(WebSettings.TextSize.NORMAL, webView.getSettings().getTextSize());
		// The progress bar is hidden only once the page-finished callback fires, so the test calls
		// it by hand.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, web(article).getLastLoadDataWithBaseURL().baseUrl);
		assertEquals(View.GONE, article.findViewById(R.id.progressBar1).getVisibility());
	}

	@Test
	public void articleNotDownloadedIsFetchedCutAndStored() throws Exception {
		ArticleActivity article = open(tap(2));
		Steps.waitFor(() -> web(article).getLastLoadDataWithBaseURL() != null);

		// With no head in the source, the stored page starts with an empty head followed directly
		// by the body cut. The fetched result is written back into the intent's map with
		// htmlLoaded set to true.
		String page = "<html><head><body><table class=\"entryTable\">Текст</table><div id=\"</div></body></html>";
		assertEquals(page, web(article).getLastLoadDataWithBaseURL().data);
		Map<?, ?> map = (Map<?, ?>) article.getIntent().getSerializableExtra("map");
		assertEquals(page, map.get("htmlCode"));
		assertEquals(true, map.get("htmlLoaded"));
	}

	@Test
	public void articleNotDownloadedDoesNotOpenOffline() throws Exception {
		ListView list = startList();
		// Going offline after the list has loaded means the row for the page that was never
		// downloaded has nothing to show.
		Steps.setOnline(false);

		shadowOf(list).performItemClick(2);

		// No activity starts; a toast explains that the article was not cached.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Данная статья не была закэширована!"));
	}

	@Test
	public void shareSendsTitleDescriptionAndLink() throws Exception {
		ArticleActivity article = open(tap(1));

		Steps.actionItem(article, "share").performClick();

		Intent chooser = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Поделиться с помощью:", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertEquals("Видеообзор: обновление поиска", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Видеообзор: обновление поиска", send.getStringExtra(Intent.EXTRA_TITLE));
		// The text is the description, CRLF, then the link.
		assertEquals("Что изменилось в выдаче за неделю.\r\nhttp://news-site.example/news/1.html?dev=1",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void favouriteIsAddedThenRemoved() throws Exception {
		ArticleActivity article = open(tap(1));
		// Only one of "add" and "remove" is in the menu at a time, chosen by whether the link is
		// already a favourite.
		assertNull(Steps.actionItem(article, "remove"));

		Steps.actionItem(article, "add").performClick();
		assertEquals("Добавлено в избранное!", ShadowToast.getTextOfLatestToast());
		assertTrue(FavoritesSingleton.getInstance(article).isExists("http://news-site.example/news/1.html?dev=1"));
		assertNull(Steps.actionItem(article, "add"));

		Steps.actionItem(article, "remove").performClick();
		assertEquals("Удалено из избранного!", ShadowToast.getTextOfLatestToast());
		assertFalse(FavoritesSingleton.getInstance(article).isExists("http://news-site.example/news/1.html?dev=1"));
		assertNull(Steps.actionItem(article, "remove"));
		assertNotNull(Steps.actionItem(article, "add"));
	}

	@Test
	public void youTubeLinksOpenOutsideOtherLinksStay() throws Exception {
		ArticleActivity article = open(tap(1));
		WebView webView = (WebView) article.findViewById(R.id.webView1);
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// vnd.youtube URLs are handed to an ACTION_VIEW intent and consumed, returning true.
		// Ordinary http links return false so the WebView loads them itself.
		assertTrue(client.shouldOverrideUrlLoading(webView, "vnd.youtube:dQw4w9WgXcQ"));
		Intent video = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("vnd.youtube:dQw4w9WgXcQ", video.getDataString());
		assertFalse(client.shouldOverrideUrlLoading(webView, "http://news-site.example/news/2.html"));
	}

	@Test
	public void homeClosesAndAdSlotGoesOffline() throws Exception {
		Intent intent = tap(1);
		// Connectivity is turned off before the activity is created, which is when the ad slot is
		// hidden.
		Steps.setOnline(false);
		ArticleActivity article = open(intent);
		assertEquals(View.GONE, article.findViewById(R.id.admobLayout).getVisibility());

		article.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));

		assertTrue(article.isFinishing());
	}

	/** Opens the article with its page not yet downloaded and returns the page shown once fetched. */
	private static String fetchedPage(Map<String, Object> map, Intent intent) throws Exception {
		// The map was put in the intent before this call. Clearing the flag here is meant to make
		// each open fetch and cut the page again rather than show the stored copy.
		map.put("htmlLoaded", false);
		ArticleActivity article = open(intent);
		Steps.waitFor(() -> web(article).getLastLoadDataWithBaseURL() != null);
		return web(article).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void pageCutRules() throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", "Статья");
		map.put("link", "http://news-site.example/news/3.html");
		Intent intent = new Intent("ru.drarero.SecretSEO.showArticle").putExtra("map", (HashMap<String, Object>) map);

		// With no tags in the intent, the cut runs from the entry table up to the ad block, and
		// the head is emptied.
		String cut = fetchedPage(map, intent);
		assertTrue(cut.startsWith("<html><head></head><body><table class=\"entryTable\">"));
		assertTrue(cut.endsWith("<div id=\"</div></body></html>"));

		// Neither tag occurs in news/3.html, so the whole page is kept after the head, as in
		// FeedRulesTest's fallback case.
		String whole = fetchedPage(map, intent.putExtra("startTag", "<nav").putExtra("endTag", "<footer"));
		assertTrue(whole.startsWith("<html><head><meta charset=\"utf-8\"><title>Аудит сайта за один день</title><body><html>"));
		assertTrue(whole.endsWith("</html>\n</div></body></html>"));

		// The end tag also occurs before the start tag in this page. The cut still ends at the one
		// after the table, so the end is searched for past the start.
		String endFirst = fetchedPage(map, intent.putExtra("startTag", "<table").putExtra("endTag", "<div id="));
		assertTrue(endFirst.contains("<body><table class=\"entryTable\">"));
		assertTrue(endFirst.endsWith("</table>\n</div></body></html>"));
	}
}
