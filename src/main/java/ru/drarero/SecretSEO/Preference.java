/*
 * Shows the settings screen with a clear-cache checkbox, a clear-favorites checkbox and a font
 * size list. onCreate fills the cache checkbox and the font list from the app's stored values, and
 * onDestroy clears the favorites if that box is ticked, then writes the cache flag and font size
 * back. The font size is stored as an int but held in the list as a string, so it is converted in
 * both directions.
 */
package ru.drarero.SecretSEO;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Settings screen. Values are written to the "com.drarero.Secret_SEO" file only in
 * onDestroy, not when they change.
 */
public class Preference extends SherlockPreferenceActivity {

	private CheckBoxPreference clear_cache_cb;
	private CheckBoxPreference clear_fav_cb;
	private ListPreference list_preference;
	private int font_size;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.properties);
		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.preferences);

		clear_cache_cb = (CheckBoxPreference) findPreference("ccCbx");
		clear_fav_cb = (CheckBoxPreference) findPreference("cfCbx");
		list_preference = (ListPreference) findPreference("fLstPrf");

		// An unset flag shows the box unchecked here, while MainActivity treats an unset flag as
		// true.
		clear_cache_cb.setChecked(getSharedPreferences("com.drarero.Secret_SEO", MODE_PRIVATE).getBoolean(getString(R.string.CACHE_STATE), false));
		// Defaults to 1 and is converted to a string, since the list only matches string values
		// from its entries.
		font_size = getSharedPreferences("com.drarero.Secret_SEO", MODE_PRIVATE).getInt(getString(R.string.FONT_SIZE), 1);
		list_preference.setValue(String.valueOf(font_size));

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Favorites are cleared once when the screen closes, and the box is reset so the clearing
		// does not repeat on the next visit.
		if (clear_fav_cb.isChecked()) {
			FavoritesSingleton.getInstance(this).deleteFavorites();
			clear_fav_cb.setChecked(false);
		}

		getSharedPreferences("com.drarero.Secret_SEO", MODE_PRIVATE).edit()
				.putBoolean(getString(R.string.CACHE_STATE), clear_cache_cb.isChecked()).commit();

		getSharedPreferences("com.drarero.Secret_SEO", MODE_PRIVATE).edit()
				.putInt(getString(R.string.FONT_SIZE), Integer.parseInt(list_preference.getValue())).commit();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			// app icon in action bar clicked; close this screen
			this.finish();
			break;
		default:
			break;
		}

		return false;
	}

}
