// Stand-in for the reside-menu library: a panel of items laid over the activity, hidden until opened.
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ResideMenu extends FrameLayout {
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    private final LinearLayout leftMenu;
    private final LinearLayout rightMenu;
    private Activity activity;
    private boolean passing;

    public ResideMenu(Context context) {
        this(context, null);
    }

    public ResideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftMenu = side(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        rightMenu = side(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        setVisibility(GONE);
        setOnClickListener(v -> closeMenu());
    }

    private LinearLayout side(int gravity) {
        LinearLayout side = new LinearLayout(getContext());
        side.setOrientation(LinearLayout.VERTICAL);
        addView(side, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return side;
    }

    public void setBackground(int resId) {
        setBackgroundResource(resId);
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Ignored here, so nothing shrinks; the library scales the activity's view by this value while
     * a menu is open.
     */
    public void setScaleValue(float scale) {
    }

    /**
     * Empty, as this stub has no swipe gesture to turn off; the library stops swiping from that
     * side from opening a menu.
     */
    public void setSwipeDirectionDisable(int direction) {
    }

    public void addIgnoredView(View v) {
    }

    public void addMenuItem(ResideMenuItem item, int direction) {
        (direction == DIRECTION_LEFT ? leftMenu : rightMenu).addView(item);
    }

    public void openMenu(int direction) {
        leftMenu.setVisibility(direction == DIRECTION_LEFT ? VISIBLE : GONE);
        rightMenu.setVisibility(direction == DIRECTION_RIGHT ? VISIBLE : GONE);
        setVisibility(VISIBLE);
    }

    public void closeMenu() {
        setVisibility(GONE);
    }

    // The activity hands every touch here: it goes through the window to the content (and to this
    // panel, on top, while it is open).
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (passing || activity == null) return super.dispatchTouchEvent(ev);
        passing = true;
        try {
            return activity.getWindow().superDispatchTouchEvent(ev);
        } finally {
            passing = false;
        }
    }
}
