// Stand-in for the sliding-menu library: as in the library, the menus lie behind the activity's content (so they
// come first in view look-ups and stay laid out while hidden); a shown menu hides the content instead of sliding it.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT_RIGHT = 2;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout menu;
    private final FrameLayout secondaryMenu;
    private View content;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        menu = panel(Gravity.LEFT);
        secondaryMenu = panel(Gravity.RIGHT);
        menu.setVisibility(INVISIBLE);
        secondaryMenu.setVisibility(INVISIBLE);
        setOnClickListener(v -> showContent());
    }

    private FrameLayout panel(int gravity) {
        FrameLayout panel = new FrameLayout(getContext());
        panel.setClickable(true);
        addView(panel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return panel;
    }

    /**
     * Mode, touch mode, shadow, behind offset and fade are all ignored here; the library uses them
     * for which menus open, the swipe area and the look.
     */
    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int touchMode) {
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setSecondaryShadowDrawable(int resId) {
    }

    public void setBehindOffsetRes(int resId) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setBehindWidth(int width) {
        menu.getLayoutParams().width = width;
        secondaryMenu.getLayoutParams().width = width;
        requestLayout();
    }

    public void setMenu(int layoutRes) {
        menu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, menu, true);
    }

    public void setSecondaryMenu(int layoutRes) {
        secondaryMenu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, secondaryMenu, true);
    }

    /**
     * The slide style is ignored, so the content is wrapped the same way whatever is passed; the
     * library wraps the whole window for SLIDING_WINDOW.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        content = parent.getChildAt(0);
        parent.removeView(content);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showMenu() {
        menu.setVisibility(VISIBLE);
        secondaryMenu.setVisibility(INVISIBLE);
        content.setVisibility(INVISIBLE);
    }

    public void showSecondaryMenu() {
        menu.setVisibility(INVISIBLE);
        secondaryMenu.setVisibility(VISIBLE);
        content.setVisibility(INVISIBLE);
    }

    public void showContent() {
        menu.setVisibility(INVISIBLE);
        secondaryMenu.setVisibility(INVISIBLE);
        content.setVisibility(VISIBLE);
    }

    public boolean isMenuShowing() {
        return content.getVisibility() != VISIBLE;
    }
}
