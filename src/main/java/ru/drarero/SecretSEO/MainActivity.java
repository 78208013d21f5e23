/*
 * Runs the app's main screen: a sliding-menu layout with a content fragment in front and a menu
 * fragment behind, a splash overlay, an ad banner and the image loader setup. The action bar is
 * hidden in onCreate, and a delayed handler message hides the splash and shows the bar again two
 * seconds later. mContent tracks the fragment in the content frame; switchContent changes it,
 * onSaveInstanceState stores it and onCreate fetches it back after recreation. newsData is a list
 * of item maps held here and passed in and out through setData and getData, and onDestroy may
 * clear the image cache depending on a stored flag.
 */
package ru.drarero.SecretSEO;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Map;

public class MainActivity extends BaseActivity {
	/**
	 * The fragment currently in the content frame, kept so it can be put into the saved state and
	 * found again under the same key.
	 */
	private Fragment mContent;

	public MainActivity() {
		super(R.string.app_name);
	}

	/**
	 * Item maps shared through setData and getData; nothing in this class fills it, so getData
	 * returns null until setData is called.
	 */
	private ArrayList<Map<String, Object>> newsData;

	private static final int STOPSPLASH = 0;
	// time in milliseconds
	private static final long SPLASHTIME = 2000;

	private RelativeLayout splashLayout; /* Splashscreen layout */

	private String MY_AD_UNIT_ID;
	private LinearLayout AdLayout;
	private AdView adView;

	/**
	 * Created with the activity, so messages are handled on the main thread; STOPSPLASH is the
	 * only code handled, and any other code just falls through to the default handling.
	 */
	private Handler splashHandler = new Handler() {
		/* handles what to do when a message is received by this handler */
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case STOPSPLASH:
				splashLayout.setVisibility(View.GONE);

				getSupportActionBar().show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The bar is hidden before the layout appears so the splash covers the screen alone; the
		// handler shows the bar again.
		getSupportActionBar().hide();
		super.onCreate(savedInstanceState);
		ColorMenuFragment colorMenuFragment = new ColorMenuFragment();

		if (savedInstanceState != null) {
			// Same key as in onSaveInstanceState; a null result falls back to the white fragment
			// below.
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}
		if (mContent == null) {
			// First launch: a plain white colour fragment fills the content frame until a menu
			// choice replaces it.
			mContent = new ColorFragment(android.R.color.white);
		}

		// set the Content View. On recreation the fragment manager puts both fragments back in their
		// frames itself; a new menu fragment would show the first section again.
		setContentView(R.layout.content_frame);
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();

		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, colorMenuFragment).commit();

		initializeImageLoader();

		splashLayout = (RelativeLayout) findViewById(R.id.splashscreenLayout);

		Message msg = new Message(); /* Create a message */
		msg.what = STOPSPLASH; /* set message code */
		// After SPLASHTIME, 2000 ms, the handler hides the splash; a recreated activity posts a
		// new message, so the splash is shown again for two seconds.
		splashHandler.sendMessageDelayed(msg, SPLASHTIME); /* send message */

		MY_AD_UNIT_ID = getResources().getString(R.string.MY_AD_UNIT_ID);
		AppRater.app_launched(this);

		// full-screen touch mode for the sliding menu
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		AdLayout = (LinearLayout) findViewById(R.id.admobLayout);

		// Create the adView
		adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);

		// Add the adView to it
		AdLayout.addView(adView);

		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest();

		// The emulator is marked as a test device, so ads loaded there are test ads.
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);

		adView.loadAd(adRequest);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked again on every resume, so the banner appears or disappears as connectivity
		// changes between visits.
		if (SecretSeo.isOnline()) {
			AdLayout.setVisibility(View.VISIBLE);
		} else {
			AdLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add("Save").setIcon(R.drawable.star_full_white).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				startActivity(new Intent().setClass(getApplicationContext(), FavoritesActivity.class));
				// Returning false leaves the click unconsumed after the favorites screen is
				// started.
				return false;
			}

		}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	public void setName(String title) {
		getSupportActionBar().setTitle(title);
	}

	public void setData(ArrayList<Map<String, Object>> newsData) {
		this.newsData = newsData;

	}

	public ArrayList<Map<String, Object>> getData() {
		return newsData;

	}

	/**
	 * mContent is updated before the replace so the next saved state stores the new fragment;
	 * showContent slides the menu shut so the new fragment is visible.
	 */
	public void switchContent(Fragment fragment) {
		mContent = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		getSlidingMenu().showContent();
	}

	@Override
	public void onDestroy() {
		// The ad view is released before the activity is torn down.
		adView.destroy();
		super.onDestroy();
		SharedPreferences mPrefs = getSharedPreferences("com.drarero.Secret_SEO", MODE_PRIVATE);
		// The flag defaults to true here, so when it was never saved the cache is deleted on every
		// destroy.
		if (mPrefs.getBoolean(getString(R.string.CACHE_STATE), true))
			FavoritesSingleton.getInstance(getApplicationContext()).deleteCache();
	}

	public void initializeImageLoader() {
		ImageLoader imageLoader = ImageLoader.getInstance();

		// The app icon stands in while an image loads and for an empty URI; IN_SAMPLE_POWER_OF_2
		// decodes images scaled down by powers of two.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon)
				.showImageForEmptyUri(R.drawable.icon).cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

		// Connect and read timeouts of 5000 and 20000 ms, five worker threads just below normal
		// priority, a memory cache limited to 2000000 bytes with one size per image, and an
		// unlimited disk cache in the app's cache directory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCacheExtraOptions(12, 12)
				.imageDownloader(new BaseImageDownloader(getApplicationContext(), 5000, 20000)).threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 1).denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2000000)).discCache(new UnlimitedDiscCache(getCacheDir()))
				.defaultDisplayImageOptions(options).writeDebugLogs().build();

		imageLoader.init(config);
	}

}
