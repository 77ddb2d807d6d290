/*
 * Title bar that fills itself from its own layout with a title, left and right texts and icons,
 * and forwards taps on the left or right area to callbacks set by the owner. The setters only
 * change those child views. Taps go through fixed listeners that look up the current callback on
 * each tap, so callbacks can be set or swapped at any time after construction.
 */
package com.cymetro.wifiswitch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymetro.wifiswitch.R;

public class TopCtrlBar extends RelativeLayout {
	private TextView tv_title, tv_leftText, tv_rightText;
	private ImageView iv_leftIcon, iv_rightIcon;
	private LinearLayout layout_leftBar, layout_rightBar;

	public TopCtrlBar(Context context) {
		this(context, null);
	}

	public TopCtrlBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		InitView();
	}

	private void InitView() {
		LayoutInflater.from(getContext()).inflate(R.layout.rlayout_topctrlbar, this, true);
		// In the layout editor only the layout is drawn; no child view is looked up or wired, so
		// the fields stay null there.
		if (isInEditMode())
			return;
		tv_title = (TextView) findViewById(R.id.tv_title_topCtrlBar);
		tv_leftText = (TextView) findViewById(R.id.tv_leftText_topCtrlBar);
		tv_rightText = (TextView) findViewById(R.id.tv_rightText_topCtrlBar);
		iv_leftIcon = (ImageView) findViewById(R.id.iv_leftIcon_topCtrlBar);
		iv_rightIcon = (ImageView) findViewById(R.id.iv_rightIcon_topctrlbar);

		layout_leftBar = (LinearLayout) findViewById(R.id.layout_leftBar_topCtrlBar);
		layout_rightBar = (LinearLayout) findViewById(R.id.layout_rightBar_topCtrlBar);

		// The listeners are field initializers, already assigned by the time the constructor calls
		// InitView.
		layout_leftBar.setOnClickListener(leftClickListener);
		layout_rightBar.setOnClickListener(rightClickListener);
	}

	ILeftClickCallBack iLeftClickCallBack = null;
	IRightClickCallBack iRightClickCallBack = null;

	OnClickListener leftClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A null callback turns a tap into a no-op.
			if (iLeftClickCallBack != null) {
				iLeftClickCallBack.onClick();
			}
		}
	};
	OnClickListener rightClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (iRightClickCallBack != null) {
				iRightClickCallBack.onClick();
			}
		}
	};

	public void setLeftClickCallBack(ILeftClickCallBack iLeftCallBack) {
		iLeftClickCallBack = iLeftCallBack;
	}

	public void setRightClickCallBack(IRightClickCallBack iRightCallBack) {
		iRightClickCallBack = iRightCallBack;
	}

	public void SetTitle(String title) {
		tv_title.setText(title);
	}

	public void SetLeftText(String text) {
		tv_leftText.setText(text);
	}

	public void SetRightText(String text) {
		tv_rightText.setText(text);
	}

	public void SetLeftIconBgResource(int resid) {
		iv_leftIcon.setBackgroundResource(resid);
	}

	public void SetRightIconBgResource(int resid) {
		iv_rightIcon.setBackgroundResource(resid);
	}

	/**
	 * Takes View.VISIBLE, View.INVISIBLE or View.GONE, as View.setVisibility does.
	 */
	public void SetLeftIconVisibility(int VISIBLEMODE) {
		iv_leftIcon.setVisibility(VISIBLEMODE);
	}

	public void SetRightIconVisibility(int VISIBLEMODE) {
		iv_rightIcon.setVisibility(VISIBLEMODE);
	}

	/**
	 * Left and right use separate one-method interfaces, each set through its own setter.
	 */
	public interface ILeftClickCallBack {
		public void onClick();
	}

	public interface IRightClickCallBack {
		public void onClick();
	}
}
