/*
 * Rejects the whole insertion if any char in it is half of a surrogate pair or an other-symbol
 * char; otherwise the input is kept unchanged.
 */
package com.cymetro.wifiswitch.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects input holding emoji (surrogate pairs or other symbols).
 */
public class EmojiInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if (Character.isSurrogate(c) || Character.getType(c) == Character.OTHER_SYMBOL)
				return "";
		}
		return null;
	}
}
