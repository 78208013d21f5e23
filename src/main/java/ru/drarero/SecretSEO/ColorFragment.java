/*
 * Fragment whose whole view is one plain View filled with a colour resource.
 */
package ru.drarero.SecretSEO;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view filled with one colour. The colour is kept in the saved state, since the fragment
 * manager restores the fragment through the no-argument constructor.
 */
public class ColorFragment extends Fragment {

	/**
	 * White is used when the fragment is built through the no-argument constructor and has no
	 * saved state.
	 */
	private int mColorRes = android.R.color.white;

	public ColorFragment() {
	}

	public ColorFragment(int colorRes) {
		mColorRes = colorRes;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A saved state wins over the constructor value, which is how a fragment recreated through
		// the no-argument constructor keeps its colour.
		if (savedInstanceState != null)
			mColorRes = savedInstanceState.getInt("mColorRes");
		View view = new View(getActivity());
		view.setBackgroundColor(getResources().getColor(mColorRes));
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mColorRes", mColorRes);
	}
}
