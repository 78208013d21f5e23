// Stand-in for the SlidingMenu library's SlidingFragmentActivity, which no registry serves: written here
// from the app's calls. The content layout goes above, the behind layout under it, both in the window.
package com.slidingmenu.lib.app;

import android.view.LayoutInflater;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {
    private SlidingMenu slidingMenu;

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
            super.setContentView(slidingMenu);
        }
        return slidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater.from(this).inflate(layoutResID, getSlidingMenu().getAbove(), true);
    }

    /**
     * Optional in this stub. The library throws in onPostCreate if no behind view was set.
     */
    public void setBehindContentView(int layoutResID) {
        LayoutInflater.from(this).inflate(layoutResID, getSlidingMenu().getBehind(), true);
    }

    @Override
    public void onBackPressed() {
        if (getSlidingMenu().isMenuShowing()) {
            getSlidingMenu().showContent();
        } else {
            super.onBackPressed();
        }
    }
}
