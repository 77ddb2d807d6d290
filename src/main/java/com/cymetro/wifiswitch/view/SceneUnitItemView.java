/*
 * Shows one step of a scene timeline: the device name with its open or close action on one side,
 * and the wait time before that step. Tapping the device opens a bottom popup of edit actions.
 * Tapping the time opens a wheel in 0.5 s steps; OK writes the chosen time into the shared
 * SceneUnitInfo and asks the hosting SceneEditingActivity to replace the unit with the same
 * number. The context must be that activity, because both popups cast to it and anchor on its root
 * view.
 */
package com.cymetro.wifiswitch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.activity.SceneEditingActivity;
import com.cymetro.wifiswitch.entity.SceneUnitInfo;

import java.util.ArrayList;

// 场景
public class SceneUnitItemView extends RelativeLayout {
	private SceneUnitInfo sceneUnitInfo = new SceneUnitInfo();// 场景信息

	/**
	 * Wheel step in seconds. Reading (waitTime / unit) and writing (index * unit) must use the
	 * same value, and TimeAdapter's labels use it too.
	 */
	private final float unit = 0.5f;// 时间选择的刻度

	public SceneUnitItemView(Context context, SceneUnitInfo unitInfo) {
		this(context, null, unitInfo);
	}

	public SceneUnitItemView(Context context, AttributeSet attrs,
			final SceneUnitInfo unitInfo) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(
				R.layout.item_device_timeline, this, true);

		// The passed object replaces the default instance, so the view and the time picker share
		// it and a saved time is what the next picker opening starts from.
		this.sceneUnitInfo = unitInfo;

		TextView tv_leftMsg = (TextView) findViewById(R.id.tv_leftMsg_itemTimeLine);
		// deviceClickListener is a field initializer, which Java runs right after super() and
		// before this body, so it is already set here.
		tv_leftMsg.setOnClickListener(deviceClickListener);
		TextView tv_rightMsg = (TextView) findViewById(R.id.tv_rightMsg_itemTimeLine);
		tv_rightMsg.setOnClickListener(deviceClickListener);

		if (sceneUnitInfo.iNo % 2 == 0) {// 可以被2整除（是偶数） 放于右边
			tv_rightMsg.setVisibility(View.VISIBLE);
			tv_rightMsg
					.setText(String.format(
							"%s  %s",
							sceneUnitInfo.sDeviceName,
							sceneUnitInfo.isToOpen ? getContext().getString(
									R.string.open) : getContext().getString(
									R.string.close)));
		} else {
			// Odd numbers go left, so units numbered 1, 2, 3 alternate left, right, left.
			tv_leftMsg.setVisibility(View.VISIBLE);
			tv_leftMsg.setText(String.format(
					"%s  %s",
					sceneUnitInfo.sDeviceName,
					sceneUnitInfo.isToOpen ? getContext().getString(
							R.string.open) : getContext().getString(
							R.string.close)));
		}
		TextView tv_waitTime = (TextView) findViewById(R.id.tv_time_itemTimeLine);
		tv_waitTime.setText(String.format("%.1f s", unitInfo.waitTime));
		tv_waitTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// waitTime is read at click time, not at construction, so after OK has changed it
				// the picker reopens on the new value.
				PopWaitTimePickView(unitInfo.waitTime);
			}
		});
	}

	/** 弹出选择时间的pickView */
	private void PopWaitTimePickView(float waitTime) {
		LinearLayout llayout_timePicker = (LinearLayout) LayoutInflater.from(
				getContext()).inflate(R.layout.layout_wait_time_pick, null);
		TextView tv_cancel = (TextView) llayout_timePicker
				.findViewById(R.id.tv_cancel_waitTimePicker);
		TextView tv_ok = (TextView) llayout_timePicker
				.findViewById(R.id.tv_ok_waitTimePicker);
		final AbstractWheel numbPicker_waitTime = (AbstractWheel) llayout_timePicker
				.findViewById(R.id.numbPicker_waitTimePicker);

		numbPicker_waitTime.setViewAdapter(new NumericWheelAdapter(
				getContext(), 0, 120));
		numbPicker_waitTime.setCyclic(true);
		numbPicker_waitTime.setViewAdapter(new TimeAdapter(getContext(), 121));// 0-60s，每格0.5s
		// Truncates to a wheel index: 2.7 s gives 5, shown as 2.5; the OK handler compares against
		// this index.
		final int iCurrentIndex = (int) (waitTime / unit);
		numbPicker_waitTime.setCurrentItem(iCurrentIndex);

		final BottomPopupWindow bottomPopupWindow = new BottomPopupWindow(
				llayout_timePicker);
		bottomPopupWindow.Show(((SceneEditingActivity) getContext())
				.findViewById(R.id.activity_sceneEditing));

		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bottomPopupWindow != null) {
					bottomPopupWindow.dismiss();
				}
			}
		});
		tv_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iCurrentIndex != numbPicker_waitTime.getCurrentItem()) {// 当显示的内容与上次不同时，更新数据源
					// Converts back with the same unit, so index 7 stores 3.5 s.
					sceneUnitInfo.waitTime = numbPicker_waitTime.getCurrentItem()
							* unit;
					// The activity's replace call takes a list, so the single updated unit is
					// wrapped in a one-element list under its own iNo.
					ArrayList<SceneUnitInfo> infoList = new ArrayList<SceneUnitInfo>();
					infoList.add(sceneUnitInfo);
					((SceneEditingActivity) getContext()).ReplaceSceneUnit(
							sceneUnitInfo.iNo, infoList);// 更新
				}
				if (bottomPopupWindow != null) {
					bottomPopupWindow.dismiss();
				}
			}
		});
	}

	// 点击设备，展示设备底下的其他功能按钮
	OnClickListener deviceClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The unit count is fetched on every click, so the edit popup sees units added or
			// removed since this view was built.
			SceneUnitEditBtmPopView popView = new SceneUnitEditBtmPopView(
					getContext(), sceneUnitInfo.iNo,
					((SceneEditingActivity) getContext()).GetSceneUnitCount());
			BottomPopupWindow bottomPopupWindow = new BottomPopupWindow(
					popView);
			// The window is built from the view, so the view can only be given the window
			// afterwards.
			popView.SetBtmPopupWindow(bottomPopupWindow);
			bottomPopupWindow.Show(((SceneEditingActivity) getContext())
					.findViewById(R.id.activity_sceneEditing));

		}
	};

	/**
	 * Wheel labels are index × unit, so 121 items cover 0.0 to 60.0.
	 */
	private class TimeAdapter extends AbstractWheelTextAdapter {
		private int iItemCount = 0;

		protected TimeAdapter(Context context, int count) {
			super(context, R.layout.item_scene_wait_time_wheel, 0);
			iItemCount = count;
		}

		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			TextView tv_text = (TextView) view
					.findViewById(R.id.tv_text_sceneWaitTimeWheel);
			// Labels go into the custom item layout's text view; index 3 shows "1.5".
			// String.format uses the default locale, so the decimal separator may be a comma.
			tv_text.setText(String.format("%.1f", index * unit));
			return view;
		}

		@Override
		public int getItemsCount() {
			return iItemCount;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return String.format("%.1f", index * unit);
		}
	}
}
