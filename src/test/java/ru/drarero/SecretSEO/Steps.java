/*
 * Shared helpers that drive the app under Robolectric against a local copy of the sample site.
 * serveSampleSite rebuilds target/site, starts the HTTP server once per JVM and clears the app's
 * singletons, so it must run before startApp. waitFor, settle and idle advance the main looper;
 * the first two also sleep between runs so background loads can finish and post their results. The
 * other helpers find views (action items, the shown section's list, row texts), switch the fake
 * network, rewrite site files and send a pull-down gesture.
 */
package ru.drarero.SecretSEO;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import newssite.NewsSite;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the tests share: a fresh copy of the sample site served by the news-site stand-in, and
 * the app started as Android starts it.
 */
final class Steps {
	/**
	 * Relative to the working directory. The server reads files from here on every request.
	 */
	static final Path SITE = Paths.get("target/site");
	static final String FEED = "rss/seo.xml";

	/** Copies stubs/news-site/site to target/site; the stand-in serving it starts once per JVM. */
	static void serveSampleSite() throws Exception {
		if (Files.exists(SITE))
			try (Stream<Path> old = Files.walk(SITE)) {
				// Reverse order deletes each file before its folder, because File.delete leaves a
				// folder that is not empty. Delete failures are ignored.
				old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		Path sample = Paths.get("stubs/news-site/site");
		try (Stream<Path> files = Files.walk(sample)) {
			// The walk yields each folder before its contents, and copying a folder makes an empty
			// one, so every target folder exists before its files arrive. Files.copy throws if a
			// target exists, which the deletion above prevents.
			for (Path p : (Iterable<Path>) files::iterator)
				Files.copy(p, SITE.resolve(sample.relativize(p).toString()));
		}
		// putIfAbsent returns null only on the first call in the JVM. A second server on port 80
		// could not bind, so later tests keep the first one, which still serves the refreshed
		// files.
		if (System.getProperties().putIfAbsent("newssite.started", "yes") == null)
			NewsSite.start(SITE, 80);
		newProcess();
	}

	/** Singletons outlive a test's application in Robolectric's class loader, not a process. */
	static void newProcess() throws Exception {
		Field instance = FavoritesSingleton.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Robolectric gives each test a new Application but keeps static fields. Nulling instance
		// makes the next getInstance build a fresh singleton.
		instance.set(null, null);
		// Destroyed so the next app start can initialise the loader again with the new
		// application.
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().destroy();
	}

	/** The action bar's or action mode's item shown with this title, or null. */
	static View actionItem(Activity activity, String title) {
		// Runs pending layout first, so items just added to the bar exist when the search runs.
		idle();
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return found.isEmpty() ? null : found.get(0);
	}

	static void writeSiteFile(String name, String text) throws IOException {
		// Overwrites or creates the file. Since the server reads the disk on each request, the
		// app's next fetch sees the new text.
		Files.write(SITE.resolve(name), text.getBytes("UTF-8"));
	}

	/** Starts the launcher activity and lets the splash time pass. */
	static ActivityController<MainActivity> startApp() {
		Context app = RuntimeEnvironment.getApplication();
		// The launch intent resolves to the activity the manifest marks as launcher, as a tap on
		// the app icon would.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		// Advances the looper clock by 2 s, so messages posted with delays up to that time run
		// now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return controller;
	}

	static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Online means a connected Wi-Fi network; offline means no active network at all.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Runs the main looper, with the background tasks going on, until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds of 50 ms, about 10 s. If the condition never holds, the assertion
		// below fails the test.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Runs the main looper past the next frames, which lay out and draw. */
	static void idle() {
		// 100 ms of looper time spans several frame intervals, enough for pending layout and draw
		// passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Waits for the background tasks to settle, for checks that nothing happened. */
	static void settle() throws InterruptedException {
		// Ten fixed rounds, about half a second, with no condition to stop early.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The pull-to-refresh list of the section shown in the main screen. */
	static PullToRefreshListView pullList(MainActivity activity) {
		return (PullToRefreshListView) shownSection(activity).getView().findViewById(R.id.pull_to_refresh_listview);
	}

	/** The text a list row shows in its view id. */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static ListTemplate shownSection(MainActivity activity) {
		// Throws ClassCastException if content_frame holds a fragment other than a ListTemplate,
		// such as InfoFragment.
		return (ListTemplate) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static boolean pagesLoaded(ListTemplate section) {
		// An empty list counts as not loaded, so waitFor cannot pass before the feed arrives.
		return !section.getData().isEmpty()
				&& section.getData().stream().allMatch(item -> (Boolean) item.get("htmlLoaded"));
	}

	/** A finger drags the view down from its top and lets go. */
	static void pullDown(View view) {
		// All events share the down time t. Moves go from y 40 to 400 in steps of 30, 13 in all,
		// each timed t+y ms, and the release comes at t+500.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 400; y += 30)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
	}
}
