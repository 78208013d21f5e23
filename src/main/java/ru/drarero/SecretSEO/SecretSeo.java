/*
 * Application class that stores the application context in a static field set in onCreate. Code
 * without a context of its own reads it from there, and isOnline uses it to ask the connectivity
 * service.
 */
package ru.drarero.SecretSEO;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

/**
 * The application: keeps its context for code that has none of its own.
 */
public class SecretSeo extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		// isOnline and getCustomAppContext rely on this field, so they return a usable result only
		// after onCreate has run.
		context = getApplicationContext();
	}

	public static Context getCustomAppContext() {
		return context;
	}

	/**
	 * Same rule as ListTemplate.isOnline: a network that is still connecting counts as online.
	 */
	public static boolean isOnline() {
		// A null active network means offline. A network that is only connecting already counts as
		// online.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}
}
