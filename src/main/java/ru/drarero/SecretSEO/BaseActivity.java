/*
 * Activity with a sliding menu that sets its window title from the string resource passed to its
 * constructor.
 */
package ru.drarero.SecretSEO;

import android.os.Bundle;

import com.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * An activity with a sliding menu behind its content, titled from a string resource.
 */
public class BaseActivity extends SlidingFragmentActivity {

	private int mTitleRes;

	public BaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so the title is applied once the base activity has set itself
		// up.
		setTitle(mTitleRes);
	}
}
