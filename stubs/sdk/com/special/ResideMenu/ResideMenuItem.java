// Stand-in for the reside-menu library's menu item: an icon and a title in a row.
package com.special.ResideMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResideMenuItem extends LinearLayout {
    public ResideMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public ResideMenuItem(Context context, int icon, String title) {
        this(context, (AttributeSet) null);
        ImageView iv = new ImageView(context);
        iv.setImageResource(icon);
        addView(iv);
        TextView tv = new TextView(context);
        tv.setText(title);
        addView(tv);
    }
}
