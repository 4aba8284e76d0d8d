/*
 * Stand-in for the SlidingMenu library (no registry serves it): a right-hand menu panel laid over
 * the activity's content. Only the members the app calls are here.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int SLIDING_CONTENT = 1;
    public static final int TOUCHMODE_NONE = 2;
    public static final int RIGHT = 1;

    private final FrameLayout content;
    private final FrameLayout menu;
    private int mode;
    private int touchModeAbove;
    private float fadeDegree;
    private int rightBehindOffset;

    public SlidingMenu(Context context) {
        super(context);
        content = new FrameLayout(context);
        menu = new FrameLayout(context);
        menu.setVisibility(View.GONE);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
    }

    /** Moves the activity's content views into this menu's content frame. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        while (root.getChildCount() > 0) {
            View child = root.getChildAt(0);
            root.removeViewAt(0);
            content.addView(child);
        }
        root.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSecondaryMenu(int layout) {
        menu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layout, menu);
    }

    /** The menu is as wide as the screen less the offset. */
    public void setRightBehindOffset(int offset) {
        rightBehindOffset = offset;
        int width = getResources().getDisplayMetrics().widthPixels - offset;
        menu.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
    }

    /**
     * The menu appears at once here, where SlidingMenu slides it in with an animation.
     */
    public void showMenu() {
        menu.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        menu.setVisibility(View.GONE);
    }

    public boolean isMenuShowing() {
        return menu.getVisibility() == View.VISIBLE;
    }

    /**
     * This setter, setTouchModeAbove and setFadeDegree only store their values, which nothing
     * reads; in SlidingMenu they set the sliding side, how touches open the menu, and how far the
     * content fades.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        this.touchModeAbove = touchMode;
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }
}
