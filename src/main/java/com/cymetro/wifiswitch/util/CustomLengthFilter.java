/*
 * Limits the text to max chars by trimming each insertion to the room that is left.
 */
package com.cymetro.wifiswitch.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Caps the text at a number of chars, like InputFilter.LengthFilter.
 */
public class CustomLengthFilter implements InputFilter {

	private final int max;

	public CustomLengthFilter(int max) {
		this.max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// The room left is max minus the chars that stay. For example, with max 10, 8 chars kept
		// and 5 typed, the room is 2, so only the first 2 are inserted.
		int keep = max - (dest.length() - (dend - dstart));
		if (keep <= 0)
			return "";
		if (keep >= end - start)
			return null;
		return source.subSequence(start, start + keep);
	}
}
