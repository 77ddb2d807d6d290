/*
 * Hosts a caller-chosen layout and ties an AlertDialog's lifetime to this view's attachment.
 */
package com.cymetro.wifiswitch.view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

// 通用的自定义dialog内容View，与AlertDialog关联；需要将所属Dialog的引用传进来，View从窗口移除时关闭该Dialog
public class SelfAlterDiolagView extends LinearLayout {
	private View contenView = null;
	private AlertDialog alterDialog = null;

	public SelfAlterDiolagView(Context context,int layoutResource) {
		this(context, null, layoutResource);
	}

	public SelfAlterDiolagView(Context context, AttributeSet attrs, int layoutResource) {
		super(context, attrs);
		// With a root and attachToRoot true, inflate returns the root, so GetContentView returns
		// this view rather than the layout's own top view.
		contenView = LayoutInflater.from(getContext()).inflate(
				layoutResource, this, true);
	}

	public void SetAlterDialog(AlertDialog alterDialog) {
		this.alterDialog = alterDialog;
	}

	public View GetContentView() {
		return contenView;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Nothing happens if SetAlterDialog was never called or the dialog is already closed; the
		// dismiss runs before super.
		if (alterDialog != null && alterDialog.isShowing()) {
			alterDialog.dismiss();
		}
		super.onDetachedFromWindow();
	}
}
