/*
 * Closes the soft keyboard for an activity. It uses the focused view's window token, or the decor
 * view's when nothing has focus, so a token is always available.
 */
package com.cymetro.wifiswitch.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class InputMethodUtils {

	/** Hides the soft keyboard of the activity's window. */
	public static void hide(Activity activity) {
		View v = activity.getCurrentFocus();
		if (v == null)
			v = activity.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
