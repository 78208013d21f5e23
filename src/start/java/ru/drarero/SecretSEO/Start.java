/*
 * Launches the app as its launcher intent would, under Robolectric with native graphics, against a
 * local HTTP server that serves stubs/news-site/site on port 80. It lets two seconds of
 * main-looper time pass and waits for the shown section's page downloads. It then prints the
 * splash and action-bar state, the menu rows and the list items, and saves the decor view as
 * target/start.png.
 */
package ru.drarero.SecretSEO;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import newssite.NewsSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, under Robolectric, against the news-site stand-in serving
 * stubs/news-site/site: the launcher activity, past the splash and the loads. Prints what the
 * screen shows and writes it to target/start.png. Run by `mvn test -Pstart`, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The server is stopped in the finally block, so a failing step never leaves port 80 held.
		HttpServer site = NewsSite.start(Paths.get("stubs/news-site/site"), 80);
		try {
			Context app = RuntimeEnvironment.getApplication();
			// The activity class comes from the launcher intent rather than being named, so the
			// run follows whatever the manifest marks as the launcher, and the cast then requires
			// it to be MainActivity.
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			MainActivity activity = (MainActivity) Robolectric
					.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
					.setup().get();
			System.out.println("Splash shown: " + activity.findViewById(R.id.splashscreenLayout).isShown()
					+ ", action bar shown: " + activity.getSupportActionBar().isShowing());
			// Advancing the main looper by two simulated seconds gets past the splash, which
			// MainActivityTest shows still up before that time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			ListTemplate list = Steps.shownSection(activity);
			// Polls at most 100 times with 100 ms sleeps, about ten seconds, while the downloads
			// run off the main thread. Each pass idles the looper so their results are delivered.
			for (int i = 0; i < 100 && !Steps.pagesLoaded(list); i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// One last pause and idle lets image loads and list redraws that were posted after the
			// pages finished catch up before printing.
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();

			System.out.println("Splash shown: " + activity.findViewById(R.id.splashscreenLayout).isShown()
					+ ", action bar shown: " + activity.getSupportActionBar().isShowing());
			System.out.println("Title: " + activity.getSupportActionBar().getTitle());
			ListView menu = (ListView) activity.findViewById(android.R.id.list);
			// Each row is inflated fresh through the adapter, so the output does not depend on
			// which rows are currently on screen.
			for (int i = 0; i < menu.getAdapter().getCount(); i++) {
				View row = menu.getAdapter().getView(i, null, menu);
				System.out.println("Menu row " + i + ": " + ((TextView) row.findViewById(R.id.row_title)).getText());
			}
			System.out.println("Content: " + list.getClass().getSimpleName() + " of " + list.link);
			for (Map<String, Object> item : list.getData())
				System.out.println("Item: " + item.get("title") + " | " + item.get("pubDate") + " | image " + item.get("image")
						+ " | page downloaded: " + item.get("htmlLoaded"));

			View window = activity.getWindow().getDecorView();
			// The bitmap takes the decor view's laid-out size. ARGB_8888 and PNG quality 100 keep
			// the capture lossless.
			Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(screenshot));
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: target/start.png");
		} finally {
			site.stop(0);
		}
	}
}
