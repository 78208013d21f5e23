/*
 * Shows a rate-the-app dialog once the app has been launched often enough over enough days. Each
 * call to app_launched bumps a launch counter and records the first launch time in the "apprater"
 * preferences, then calls showRateDialog when both limits are met. "Нет, спасибо" writes
 * dontshowagain, which makes every later call return before counting.
 */
package ru.drarero.SecretSEO;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app once it has been launched LAUNCHES_UNTIL_PROMPT times over at
 * least DAYS_UNTIL_PROMPT days. "Never" stops the asking for good.
 */
public class AppRater {
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false))
			return;

		SharedPreferences.Editor editor = prefs.edit();
		// The new count is committed before the check, so the seventh call is the first that can
		// prompt.
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first launch has been recorded, so the current call becomes the first.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}
		editor.commit();

		// Both limits must hold: with a first launch at time T, the dialog appears on launch 7 or
		// later once the clock reaches T + 3 × 86,400,000 = T + 259,200,000 ms. The 24L keeps the
		// product in long arithmetic.
		if (launch_count >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= date_firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000)
			showRateDialog(mContext, prefs);
	}

	private static void showRateDialog(final Context mContext, final SharedPreferences prefs) {
		final String appName = mContext.getString(R.string.app_name);
		new AlertDialog.Builder(mContext)
				.setTitle("Оцените " + appName)
				.setMessage("Если вам нравится " + appName + ", пожалуйста, оцените приложение. Спасибо за поддержку!")
				.setPositiveButton("Оценить", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + mContext.getPackageName())));
					}
				})
				.setNeutralButton("Позже", null)
				.setNegativeButton("Нет, спасибо", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("dontshowagain", true).commit();
					}
				})
				.show();
	}
}
