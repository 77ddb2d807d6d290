package com.cymetro.wifiswitch.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cymetro.wifiswitch.view.SelfAlterDiolagView;

public class DialogUtil {
	public static AlertDialog builderSimpleDialog(Context mContext, String title,
			String msg, DialogInterface.OnClickListener listener, String... s)
	{
		AlertDialog.Builder ber = new AlertDialog.Builder(mContext);
		if (title != null) {
			ber.setTitle(title);
		}
		if (msg != null) {
			ber.setMessage(msg);
		}
		switch (s.length) {
		case 3:
			if (s[2] != null) {
				ber.setNeutralButton(s[2], listener);
			}
		case 2:
			if (s[1] != null) {
				ber.setNegativeButton(s[1], listener);
			}
		case 1:
			if (s[0] != null) {
				ber.setPositiveButton(s[0], listener);
			}
		}
		return ber.create();
	}
	
	public static AlertDialog builderSimpleDialog(Context mContext, String title,
			SelfAlterDiolagView diolagView, DialogInterface.OnClickListener listener, String... s)
	{
		AlertDialog.Builder ber = new AlertDialog.Builder(mContext);
		if (title != null) {
			ber.setTitle(title);
		}
		if (diolagView != null) {
			ber.setView(diolagView.GetContentView());
		}
		switch (s.length) {
		case 3:
			if (s[2] != null) {
				ber.setNeutralButton(s[2], listener);
			}
		case 2:
			if (s[1] != null) {
				ber.setNegativeButton(s[1], listener);
			}
		case 1:
			if (s[0] != null) {
				ber.setPositiveButton(s[0], listener);
			}
		}
		return ber.create();
	}
	
	public static AlertDialog builderSimpleDialog(Context mContext, int titleId,
			int msgId, DialogInterface.OnClickListener listener, int... s)
	{
		String[] str = new String[s.length];
		for (int i = 0; i < s.length; i++) {
			str[i] = resId2String(mContext, s[i]);
		}
		return builderSimpleDialog(mContext, resId2String(mContext, titleId),
				resId2String(mContext, msgId), listener, str);
	}
	
	private static String resId2String(Context c, int resId) {
		return resId == 0 ? null : c.getString(resId);
	}
}
