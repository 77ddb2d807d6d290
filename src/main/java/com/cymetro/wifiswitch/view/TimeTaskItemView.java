/*
 * Row view that inflates the timed-task item layout into itself; both constructors end in the
 * two-argument one, and it adds no behaviour of its own.
 */
package com.cymetro.wifiswitch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.cymetro.wifiswitch.R;

public class TimeTaskItemView extends LinearLayout {

	public TimeTaskItemView(Context context) {
		this(context, null);
	}

	public TimeTaskItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.item_timetask, this, true);
	}
}
