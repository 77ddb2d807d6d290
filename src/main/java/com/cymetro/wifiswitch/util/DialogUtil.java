/*
 * Builds AlertDialogs from a title, a message or custom view, one shared click listener and up to
 * three button labels. The resource-ID overload turns IDs into strings and hands off to the
 * message overload. Each overload returns a created dialog that has not been shown.
 */
package com.cymetro.wifiswitch.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cymetro.wifiswitch.view.SelfAlterDiolagView;

public class DialogUtil {
	public static AlertDialog builderSimpleDialog(Context mContext, String title,
			String msg, DialogInterface.OnClickListener listener, String... buttonTexts)
	{
		AlertDialog.Builder ber = new AlertDialog.Builder(mContext);
		if (title != null) {
			ber.setTitle(title);
		}
		if (msg != null) {
			ber.setMessage(msg);
		}
		// The cases fall through on purpose: three labels set neutral, negative and positive; two
		// set negative and positive; one sets positive only. Zero labels, or more than three, add
		// no buttons, and null labels are skipped.
		switch (buttonTexts.length) {
		case 3:
			if (buttonTexts[2] != null) {
				ber.setNeutralButton(buttonTexts[2], listener);
			}
		case 2:
			if (buttonTexts[1] != null) {
				ber.setNegativeButton(buttonTexts[1], listener);
			}
		case 1:
			if (buttonTexts[0] != null) {
				ber.setPositiveButton(buttonTexts[0], listener);
			}
		}
		return ber.create();
	}
	
	public static AlertDialog builderSimpleDialog(Context mContext, String title,
			SelfAlterDiolagView diolagView, DialogInterface.OnClickListener listener, String... buttonTexts)
	{
		AlertDialog.Builder ber = new AlertDialog.Builder(mContext);
		if (title != null) {
			ber.setTitle(title);
		}
		if (diolagView != null) {
			// The view set on the dialog comes from GetContentView(), not the wrapper object
			// itself.
			ber.setView(diolagView.GetContentView());
		}
		switch (buttonTexts.length) {
		case 3:
			if (buttonTexts[2] != null) {
				ber.setNeutralButton(buttonTexts[2], listener);
			}
		case 2:
			if (buttonTexts[1] != null) {
				ber.setNegativeButton(buttonTexts[1], listener);
			}
		case 1:
			if (buttonTexts[0] != null) {
				ber.setPositiveButton(buttonTexts[0], listener);
			}
		}
		return ber.create();
	}
	
	public static AlertDialog builderSimpleDialog(Context mContext, int titleId,
			int msgId, DialogInterface.OnClickListener listener, int... buttonTextIds)
	{
		String[] buttonTexts = new String[buttonTextIds.length];
		for (int i = 0; i < buttonTextIds.length; i++) {
			buttonTexts[i] = resId2String(mContext, buttonTextIds[i]);
		}
		return builderSimpleDialog(mContext, resId2String(mContext, titleId),
				resId2String(mContext, msgId), listener, buttonTexts);
	}
	
	/**
	 * An ID of 0 maps to null, which the message overload treats as "omit this title, message or
	 * button".
	 */
	private static String resId2String(Context c, int resId) {
		return resId == 0 ? null : c.getString(resId);
	}
}
