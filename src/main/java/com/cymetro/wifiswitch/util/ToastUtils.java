/*
 * Shows short toasts through the application context, so the toast keeps no reference to a passed
 * activity.
 */
package com.cymetro.wifiswitch.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {

	public static void show(Context ctx, int resId) {
		Toast.makeText(ctx.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context ctx, CharSequence text) {
		Toast.makeText(ctx.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}
}
