/*
 * ViewPager that is built only from code, since its sole constructor takes no AttributeSet; drag
 * events reach ViewPager unchanged.
 */
package com.cymetro.wifiswitch.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;

public class MyViewPager extends ViewPager {
    public MyViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchDragEvent(DragEvent event) {
        return super.dispatchDragEvent(event);
    }
}
