// Stand-in for the SlidingMenu library, which no registry serves: written here from the app's calls.
// The behind view lies under the above (content) view; a horizontal swipe slides the content aside.
package com.slidingmenu.lib;

import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    /** Part of the width the content moves aside when the menu shows. */
    private static final float BEHIND_WIDTH = 0.8f;

    private final FrameLayout behind;
    private final FrameLayout above;
    private final int touchSlop;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private float downX;
    private float downY;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        behind = new FrameLayout(context);
        behind.setVisibility(INVISIBLE);
        above = new FrameLayout(context);
        TypedValue background = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        above.setBackgroundColor(background.data);
        addView(behind);
        addView(above);
    }

    public FrameLayout getBehind() {
        return behind;
    }

    public FrameLayout getAbove() {
        return above;
    }

    /** TOUCHMODE_FULLSCREEN: a swipe anywhere on the content; TOUCHMODE_MARGIN: only from its left edge. */
    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public boolean isMenuShowing() {
        return behind.getVisibility() == VISIBLE;
    }

    private void showMenu() {
        behind.setVisibility(VISIBLE);
        // The menu shows at once in this stub, whereas the library slides it open with an
        // animation.
        above.setTranslationX(getWidth() * BEHIND_WIDTH);
    }

    public void showContent() {
        behind.setVisibility(INVISIBLE);
        // The content returns at once in this stub, whereas the library animates it back.
        above.setTranslationX(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipe(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        swipe(event);
        return true;
    }

    /** Follows a gesture; true once it has moved the content aside or back. */
    private boolean swipe(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(event.getY() - downY)) {
                return false;
            }
            if (dx < 0 && isMenuShowing()) {
                showContent();
                return true;
            }
            if (dx > 0 && !isMenuShowing() && (touchModeAbove == TOUCHMODE_FULLSCREEN || downX < touchSlop * 3)) {
                showMenu();
                return true;
            }
        }
        return false;
    }
}
