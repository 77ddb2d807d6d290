/*
 * Runs the control screen for one device, chosen by the "macAddr" intent extra and looked up in
 * MainActivity.deviceMap. It builds a right-side slide menu that opens the timer, countdown, edit
 * and power-statistics screens, and it shows the switch state in a pull-to-refresh view, live
 * power as text plus a chart fragment, and a countdown that is cancelled by a slide gesture.
 * Device replies (onRevDeviceData), send failures and bus events (onEventMainThread) update shared
 * fields and then post messages to baseHandler. Each message's what is the hashCode of a string
 * constant, and OtherHandlerMsgMethod applies it to the views. onCreate must resolve
 * currentModuleInfo before InitpScrollView, which dereferences it.
 */
package com.cymetro.wifiswitch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.callback.FragmentNotifyCallBack;
import com.cymetro.wifiswitch.common.BaseFragmentActivity;
import com.cymetro.wifiswitch.entity.DeviceInfo;
import com.cymetro.wifiswitch.event.EventMsg;
import com.cymetro.wifiswitch.fragment.power.ImmediatePowerFragment;
import com.cymetro.wifiswitch.helper.DeviceHelper;
import com.cymetro.wifiswitch.sqlite.TableModule;
import com.cymetro.wifiswitch.util.CommonMethod;
import com.cymetro.wifiswitch.util.JsonParseUtils;
import com.cymetro.wifiswitch.util.ToastUtils;
import com.cymetro.wifiswitch.view.DeviceDetailView;
import com.cymetro.wifiswitch.view.RightSlide;
import com.cymetro.wifiswitch.view.RightSlideButton;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

import io.xlink.wifi.sdk.XDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: DeviceCtrlActivity
 * @Description: 设备控制主界面 所有模块都从这里控制
 */
public class DeviceCtrlActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Static, so it keeps the previously opened device when an intent arrives without extras;
	 * nearly every handler dereferences it.
	 */
	public static DeviceInfo currentModuleInfo = null;
	/**
	 * Compared with the MAC on each incoming reply and event, so data for other devices is
	 * ignored.
	 */
	public static String macAddr = "";
	public static XDevice currentDevice;
	/**
	 * Checked in onRevDeviceData before a power reading is shown; it is public static so other
	 * classes can switch the live display off.
	 */
	public static boolean showFlag = true;// true时 显示实时功率

	private ResideMenu resideMenu;
	private ResideMenuItem itemTiming;
	private ResideMenuItem itemCountdown;
	private ResideMenuItem itemEditing;
	private ResideMenuItem itemPowerMeasure;
	private DeviceDetailView deviceDetailView;
	private TextView tv_power_deviceCtrl;
	private PullToRefreshScrollView pScrollView;

	/**
	 * Length of the sliding window of power readings that is handed to the chart fragment.
	 */
	private final int maxPowerArraySize = 10;
	/**
	 * powerArray only grows until it holds maxPowerArraySize values, and powerCode is the array
	 * that is actually sent to the fragment.
	 */
	private List<Float> powerArray = new ArrayList<Float>();
	private Float[] powerCode;
	public boolean isReading = false;
	private ImmediatePowerFragment immediatePowerFragment;

	/**
	 * These strings are never shown; their hashCode values serve as Message.what keys between the
	 * posting methods and OtherHandlerMsgMethod.
	 */
	private String SET_SCROLLVIEW_REFRESHING = "SET_SCROLLVIEW_REFRESHING";
	private String SET_SCROLLVIEW_REFRESH_COMPLETE = "SET_SCROLLVIEW_REFRESH_COMPLETE";

	private RightSlideButton rsb = null;

	private final String FIRST_TIME_ACCESS_ACTIVITY = "FIRST_TIME_ACCESS_ACTIVITY";
	private TextView tv_countDownTiming;// 倒计时显示
	private final String POST_TO_COUNTDOWN = "POST_TO_COUNTDOWN";
	private final String POST_TO_HIDING_COUNTDOWN = "POST_TO_HIDING_COUNTDOWN";
	private final String POST_TO_CHANG_POWER_DATA = "POST_TO_CHANG_POWER_DATA";
	private final String CHANGE_POWER_DATA_EEROR = "CHANGE_POWER_DATA_EEROR";
	private final String CALCEL_COUNTDOWN_SUCCESS = "CALCEL_COUNTDOWN_SUCCESS";
	private final String CALCEL_COUNTDOWN_FAILED = "CALCEL_COUNTDOWN_FAILED";
	/**
	 * Written by ShowImmediatePower and read later on the handler when POST_TO_CHANG_POWER_DATA is
	 * processed.
	 */
	private String sPowerData = "";
	/**
	 * Volatile because the countdown polling thread loops while this is true, and the handler and
	 * onDestroy clear it from the UI thread to stop that loop.
	 */
	private volatile boolean isCountDown = false;
	/**
	 * Seconds remaining, decremented both by the delayed runnable and by the polling thread.
	 */
	private int countDownTime = 0;
	private boolean isCountDownOpen = false;

	/**
	 * True after a disconnect; while set, POST_TO_COUNTDOWN messages leave the countdown views
	 * untouched.
	 */
	private boolean isDis = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// The activity's static macAddr is replaced only when extras exist.
			macAddr = bundle.getString("macAddr");
		}

		if (macAddr != null && !macAddr.equals("")) {
			currentModuleInfo = MainActivity.deviceMap.get(macAddr);
			currentDevice = JsonParseUtils.jsonToXdevice(currentModuleInfo
					.getDeviceJson());
		}

		// The layout must be inflated before the init calls below, since they look up views by id.
		setContentView(R.layout.activity_devicectrl);


		// The menu must exist before the top bar's click handler and the addIgnoredView call below
		// use it.
		setUpMenu();
		InitTopCtrlBar();
		InitImmediatePowerFragment();
		InitpScrollView();

		rsb = (RightSlideButton) this
				.findViewById(R.id.control_cancel_layout);
		tv_countDownTiming = (TextView) this
				.findViewById(R.id.tv_countDownStatus_deviceDetail);

		// Excluding the slide button keeps its horizontal drag from being taken as a menu swipe.
		resideMenu.addIgnoredView(rsb);
		rsb.setCallback(new RightSlide.CompleteCallback() {

			@Override
			public void rightSlideComplete(RightSlide.RightSlideButtonInterface rsslView) {
				// The device's answer comes back as COUNT_DOWN_CANCEL_CMD in onRevDeviceData, or
				// as a send failure in onSendDataFailed.
				DeviceHelper.getInstance().cancelCountDown(macAddr);
			}
		});
		tv_power_deviceCtrl = (TextView) this
				.findViewById(R.id.tv_power_deviceCtrl);

	}

	private void setUpMenu() {
		resideMenu = new ResideMenu(this);
		resideMenu.setBackground(R.drawable.device_function_bg);
		resideMenu.attachToActivity(this);

		resideMenu.setScaleValue(0.6f);

		itemTiming = new ResideMenuItem(this,
				R.drawable.device_function_timing,
				getString(R.string.moduleCtrlMenu_timer));
		itemCountdown = new ResideMenuItem(this,
				R.drawable.device_function_countdown,
				getString(R.string.moduleCtrlMenu_countDown));
		itemEditing = new ResideMenuItem(this,
				R.drawable.device_function_edit,
				getString(R.string.moduleCtrlMenu_editing));
		itemPowerMeasure = new ResideMenuItem(this,
				R.drawable.device_function_statistic,
				getString(R.string.moduleCtrlMenu_powerCount));

		itemTiming.setOnClickListener(this);
		itemEditing.setOnClickListener(this);
		itemCountdown.setOnClickListener(this);
		itemPowerMeasure.setOnClickListener(this);

		resideMenu.addMenuItem(itemTiming, ResideMenu.DIRECTION_RIGHT);
		resideMenu.addMenuItem(itemCountdown, ResideMenu.DIRECTION_RIGHT);
		resideMenu.addMenuItem(itemEditing, ResideMenu.DIRECTION_RIGHT);
		resideMenu.addMenuItem(itemPowerMeasure, ResideMenu.DIRECTION_RIGHT);

		// With left swipes disabled, only the right-hand menu holding all four items can be
		// opened.
		resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);

	}

	private void InitTopCtrlBar() {

		SetTopBarLeftText(getString(R.string.mainActivity_title));
		SetTopBarRightIcon(R.drawable.device_nav_icon_function_default);
		SetTopBarRightIconVisibility(View.VISIBLE);
		SetTopBarRightClick(new ITopBarRightClick() {
			@Override
			public void onClick() {
				resideMenu.openMenu(ResideMenu.DIRECTION_RIGHT);

			}
		});

		if (currentModuleInfo != null) {
			SetTopBarTitle(currentModuleInfo.getDeviceName());
		}
	}

	private void InitImmediatePowerFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Kept in a field so that power updates can be pushed to it through
		// notifyFragmentToRefresh.
		immediatePowerFragment = new ImmediatePowerFragment();
		ft.replace(R.id.layout_immediatePower_fragment,
				immediatePowerFragment);
		ft.commit();
	}

	private void InitpScrollView() {
		deviceDetailView = (DeviceDetailView) this
				.findViewById(R.id.deviceDetailView_deviceCtrl);

		pScrollView = (PullToRefreshScrollView) this
				.findViewById(R.id.pScrollView_deviceCtrl);

		PullToRefreshBase.OnRefreshListener<ScrollView> refreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Only the request is sent here; the spinner stops when the switch or power reply
				// reaches onRevDeviceData, or when the send fails.
				deviceDetailView.GetGPIOStatus();
			}
		};

		pScrollView.setOnRefreshListener(refreshListener);

		// An online device shows its switch state, and any other state shows the device offline.
		if (currentModuleInfo.getState() == DeviceInfo.DEVICE_ONLINE) {
			pScrollView.onRefreshComplete();
			if (currentModuleInfo.isSwitch()) {
				deviceDetailView.ModulePowerOn();
			} else {
				deviceDetailView.ModulePowerOff();
			}
		} else {
			deviceDetailView.ModuleOffline();
		}

	}

	@Override
	protected void onPause() {
		MainActivity.isPause = true;
		super.onPause();
	}

	@Override
	protected void onResume() {

		// The name is re-read from the database on each resume so that a rename made on the edit
		// screen shows up in the title.
		DeviceInfo moduleInfo = TableModule.getInstance().Query(macAddr);
		if (moduleInfo != null) {
			SetTopBarTitle(moduleInfo.getDeviceName());
		}
		MainActivity.isPause = false;
		// Hiding first also clears isCountDown, which ends any running polling thread; the reply
		// to getCountDown shows the countdown again if time remains.
		baseHandler.sendEmptyMessage(POST_TO_HIDING_COUNTDOWN.hashCode());
		DeviceHelper.getInstance().getCountDown(macAddr);
		super.onResume();
	}

	public void ShowImmediatePower(float power) {
		String str = "";
		// A negative power marks a missing reading: the default text is shown and 0 goes into the
		// chart history.
		if (power >= 0) {
			recordImmediatePowerData(power);
			str = String.format("%s: %.2f W",
					getString(R.string.real_time_power), power);
		} else {
			str = getString(R.string.real_time_power_defaultValue);
			recordImmediatePowerData(0);

		}
		sPowerData = str;

		// The text and chart update run on baseHandler rather than directly in this method.
		baseHandler.sendEmptyMessage(POST_TO_CHANG_POWER_DATA.hashCode());

	}

	/**
	 * The first ten readings each rebuild powerCode from the list (lengths 1 to 10). From the
	 * eleventh on, the array is shifted left and the newest value is written to index 9, so the
	 * chart always shows the latest ten.
	 */
	private void recordImmediatePowerData(float power) {
		if (powerArray.size() < maxPowerArraySize) {
			powerArray.add(power);
			powerCode = null;
			powerCode = new Float[powerArray.size()];
			for (int i = 0; i < powerCode.length; i++) {
				powerCode[i] = powerArray.get(i);
			}
		} else {
			powerCode = (Float[]) CommonMethod.moveBitToLeft(powerCode);
			powerCode[maxPowerArraySize - 1] = power;
		}
	}

	@Override
	protected void OtherHandlerMsgMethod(Message msg) {
		if (msg.what == POST_TO_COUNTDOWN.hashCode()) {
			// After a disconnect, countdown ticks keep arriving but are not displayed.
			if (!isDis) {
				tv_countDownTiming.setVisibility(View.VISIBLE);
				tv_countDownTiming.setText(msg.obj.toString());
				rsb.setVisibility(View.VISIBLE);
				rsb.showThis();
			}
		} else if (msg.what == POST_TO_HIDING_COUNTDOWN.hashCode()) {
			isCountDown = false;
			tv_countDownTiming.setVisibility(View.GONE);
			rsb.setVisibility(View.GONE);
		} else if (msg.what == POST_TO_CHANG_POWER_DATA.hashCode()) {
			tv_power_deviceCtrl.setText(sPowerData);
			notifyFragmentToRefresh(immediatePowerFragment, powerCode);
		} else if (msg.what == CHANGE_POWER_DATA_EEROR.hashCode()) {
			ToastUtils.show(this, R.string.power_convert_fail);
		} else if (msg.what == SET_SCROLLVIEW_REFRESHING.hashCode()) { // 设置为刷新状态
			if (pScrollView != null) {
				// An offline device never shows the refreshing spinner.
				if (currentModuleInfo.getState() != DeviceInfo.DEVICE_ONLINE) {
					return;
				}
				pScrollView.setRefreshing();
			}
		} else if (msg.what == SET_SCROLLVIEW_REFRESH_COMPLETE.hashCode()) { // 设置为刷新完毕状态
			if (pScrollView != null) {
				if (pScrollView.isRefreshing()) {
					pScrollView.onRefreshComplete();
				}
			}
		} else if (msg.what == FIRST_TIME_ACCESS_ACTIVITY.hashCode()) { // 第一次读取数据
			if (pScrollView != null) {
				if (!pScrollView.isRefreshing()) {
					pScrollView.setRefreshing();
				}
			}
		} else if (msg.what == CALCEL_COUNTDOWN_SUCCESS.hashCode()) {
			isCountDown = false;
			tv_countDownTiming.setVisibility(View.GONE);
			rsb.setVisibility(View.GONE);
			ToastUtils.show(this, R.string.count_down_cancel);
		} else if (msg.what == CALCEL_COUNTDOWN_FAILED.hashCode()) {
			// The cancel did not happen, so the base LOADING_FAIL message is raised and the
			// countdown and slide button are restored.
			baseHandler.sendEmptyMessage("LOADING_FAIL".hashCode());
			tv_countDownTiming.setVisibility(View.VISIBLE);
			rsb.setVisibility(View.VISIBLE);
			rsb.showThis();
		}

		// Every message is passed on to the base class after the cases here are handled.
		super.OtherHandlerMsgMethod(msg);
	}

	// 设置为刷新状态
	public void SetScrollViewRefreshing() {
		baseHandler.sendEmptyMessage(SET_SCROLLVIEW_REFRESHING.hashCode());
	}

	// 设置为刷新完毕状态
	public void SetScrollViewRefreshComplete() {

		// When the device is not online, no completion is posted at all.
		if (currentModuleInfo.getState() == DeviceInfo.DEVICE_ONLINE) {
			baseHandler
					.sendEmptyMessage(SET_SCROLLVIEW_REFRESH_COMPLETE.hashCode());
		}
	}

	/**
	 * Formats seconds as [HH:][MM:]SS followed by the open or close label. For example, 3725 gives
	 * 1 h, 2 min, 5 s, so "01:02:05"; 59 gives "59"; 60 gives "01:00". Minutes appear whenever
	 * hours do, and hours above 99 print all their digits.
	 */
	private String ShowCountDownWarning(int second, boolean isOpen) {
		String sWarning = "";

		int iSecond = second % 60;
		int iMinute = ((second / 60) % 60);
		int iHour = ((second / 60) / 60);

		if (iHour > 0) {
			String sHour = "";
			if (iHour >= 10) {
				sHour = "" + iHour;
			} else {
				sHour = "0" + iHour;
			}
			sWarning += sHour + ":";

		}
		if (iMinute > 0 || iHour > 0) {
			String sMinute = "";
			if (iMinute >= 10) {
				sMinute = "" + iMinute;
			} else {
				sMinute = "0" + iMinute;
			}
			sWarning += sMinute + ":";

		}

		String sSeond = "";
		if (iSecond >= 10) {
			sSeond = "" + iSecond;
		} else {
			sSeond = "0" + iSecond;
		}
		sWarning += sSeond;
		if (isOpen) {
			sWarning += "  " + getString(R.string.open);
		} else {

			sWarning += "  " + getString(R.string.close);
		}

		return sWarning;
	}

	private void notifyFragmentToRefresh(Fragment f, Object data) {
		if (f != null) {
			// The fragment must implement FragmentNotifyCallBack, or this cast throws
			// ClassCastException.
			FragmentNotifyCallBack callback = (FragmentNotifyCallBack) f;
			callback.onRefresh(data);
		}
	}

	public PullToRefreshScrollView GetPullRefreshScrollView() {
		return pScrollView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch on the activity goes through ResideMenu, and its return value is what the
		// activity reports.
		return resideMenu.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		// Each launched screen receives this MAC under the key "sMaxAddr".
		String sMaxAddr = currentModuleInfo.getMacAddress();

		Intent intent = null;
		if (v == itemTiming) {
			intent = new Intent(this, TimeTaskActivity.class);
		} else if (v == itemEditing) {
			intent = new Intent(this, DeviceEditingActivity.class);
		} else if (v == itemCountdown) {
			// The countdown screen also receives isCountDown as "isEnd", so it starts and closes
			// the menu itself and returns early.
			intent = new Intent(this, CountDownActivity.class);
			Bundle b = new Bundle();
			b.putString("sMaxAddr", sMaxAddr);
			b.putBoolean("isEnd", isCountDown);
			intent.putExtras(b);
			startActivity(intent);
			if (resideMenu != null && resideMenu.isShown()) {
				resideMenu.closeMenu();
			}
			return;
		} else if (v == itemPowerMeasure) {
			intent = new Intent(this, PowerCountFragmentActivity.class);
		}

		Bundle b = new Bundle();
		b.putString("sMaxAddr", sMaxAddr);
		intent.putExtras(b);
		startActivity(intent);

		// The menu is closed after launching so that it is already shut when the user returns.
		if (resideMenu != null && resideMenu.isShown()) {
			resideMenu.closeMenu();
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing this lets the polling thread's loop exit.
		isCountDown = false;
		super.onDestroy();
	}

	private void deviceDis() {
		// A connecting device keeps its state, and the view shows offline on disconnect and reconnect.
		if (currentModuleInfo.getState() == DeviceInfo.DEVICE_CONNECTING) {
			deviceDetailView.ModuleOffline();
		} else {
			// Setting isDis stops countdown ticks from redrawing while offline, and the slide
			// button is hidden.
			isDis = true;
			currentModuleInfo.setState(DeviceInfo.DEVICE_OFFLINE);
			deviceDetailView.ModuleOffline();

			rsb.setVisibility(View.GONE);
		}
	}

	private void deviceAgain() {
		if (currentModuleInfo.getState() == DeviceInfo.DEVICE_CONNECTING) {
			deviceDetailView.ModuleOffline();
		} else {
			// Reconnecting clears isDis and restores the switch view from the stored state.
			isDis = false;
			pScrollView.onRefreshComplete();
			currentModuleInfo.setState(DeviceInfo.DEVICE_ONLINE);
			if (currentModuleInfo.isSwitch()) {
				deviceDetailView.ModulePowerOn();
			} else {
				deviceDetailView.ModulePowerOff();
			}
			// The slide button comes back only if the polling thread is still counting down.
			if (isCountDown) {
				rsb.setVisibility(View.VISIBLE);
				rsb.showThis();
			}
		}
	}

	@Override
	public void onEventMainThread(EventMsg event) {
		// Codes 106, 113 and 114 act only when the event carries this device's MAC; codes 108 and
		// 109 act on the current device without that check.
		if (event.what == 106) {
			String mac = event.obj.toString();
			if (mac.equals(macAddr)) {
				pScrollView.onRefreshComplete();
				currentModuleInfo.setState(DeviceInfo.DEVICE_ONLINE);
				deviceDetailView.ModulePowerOff();
			}
		} else if (event.what == 108) {
			deviceDis();
		} else if (event.what == 109) {
			deviceAgain();
		} else if (event.what == 113) {
			if (macAddr.equals(event.obj.toString())) {
				deviceDis();
			}
		} else if (event.what == 114) {
			if (macAddr.equals(event.obj.toString())) {
				deviceAgain();
			}
		} else if (event.what == 92) {
			// The title changes only when arg0 is 0.
			if (event.arg0 == 0) {
				String deviceAlias = event.obj.toString();
				SetTopBarTitle(deviceAlias);
			}
		}
		super.onEventMainThread(event);
	}

	private void sendCountTime() {
		// Formats the current countDownTime and isCountDownOpen and posts the result as msg.obj
		// for the handler to display.
		String sWarning = ShowCountDownWarning(countDownTime, isCountDownOpen);
		Message msg = new Message();
		msg.what = POST_TO_COUNTDOWN.hashCode();
		msg.obj = sWarning;
		baseHandler.sendMessage(msg);
	}

	@Override
	public void onRevDeviceData(String mac, byte[] data) {
		super.onRevDeviceData(mac, data);
		// In every reply, byte 4 is the command code and the payload starts at byte 5.
		if (mac.equals(macAddr)) {
			if (data[4] == DeviceHelper.SWITCH_CTRL_CMD) {
				pScrollView.onRefreshComplete();
				// A switch reply reports on when byte 5 has any bit of sGPIOOpenStatus set.
				if ((data[5] & DeviceHelper.sGPIOOpenStatus) > 0) {
					currentModuleInfo.setSwitch(true);
					deviceDetailView.ModulePowerOn();
				} else {
					currentModuleInfo.setSwitch(false);
					deviceDetailView.ModulePowerOff();
				}
			} else if (data[4] == DeviceHelper.COUNT_DOWN_GET_CMD) {
				// Byte 5 is weighted by 100 and byte 6 is added. For example, bytes 1 and 30 give
				// 130 seconds.
				countDownTime = data[5] * 100 + data[6];
				isCountDownOpen = (data[7] & DeviceHelper.sGPIOOpenStatus) > 0;
				// Clearing this first stops any earlier polling thread before a new one is started
				// one second later.
				isCountDown = false;
				if (countDownTime <= 0) {
					baseHandler.sendEmptyMessage(POST_TO_HIDING_COUNTDOWN
							.hashCode());
				} else {
					// The time is shown at once, and the timed loop takes over after a 1000 ms
					// delay.
					sendCountTime();
					baseHandler.postDelayed(new Runnable() {

						@Override
						public void run() {

							// This decrements twice: 130 shows as 129, and the thread then starts
							// from 128.
							countDownTime--;
							sendCountTime();

							countDownTime--;
							if (countDownTime <= 0) {
								baseHandler
										.sendEmptyMessage(POST_TO_HIDING_COUNTDOWN
												.hashCode());
							} else {

								// Ticks every 50 ms: updates the display once per second
								// and re-reads the countdown from the device periodically
								new Thread(new Runnable() {

									@Override
									public void run() {

										isCountDown = true;

										// count reaches 20 after twenty 50 ms sleeps, so the
										// display ticks about once per second.
										int count = 1;

										int againCount = 1;

										while (isCountDown) {
											try {

												if (count >= 20) {
													sendCountTime();

													// The tick is sent before the zero check, so "00" is
													// shown before the views are hidden.
													if (countDownTime <= 0) {
														baseHandler
																.sendEmptyMessage(POST_TO_HIDING_COUNTDOWN
																		.hashCode());
														break;
													}

													countDownTime--;
													count = 1;

												} else {
													count++;
												}

												// 3600 sleeps of 50 ms is about 180 seconds, after
												// which the device is asked for its countdown again
												// to resync.
												if (againCount >= 3600) {
													againCount = 1;
													DeviceHelper
															.getInstance()
															.getCountDown(
																	macAddr);
												} else {
													againCount++;
												}

												Thread.sleep(50);

											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}

									}
								}).start();
							}
						}
					}, 1000);
				}

			} else if (data[4] == DeviceHelper.COUNT_DOWN_CANCEL_CMD) {
				// 取消
				if (data[5] == 0) {
					baseHandler
							.sendEmptyMessage(CALCEL_COUNTDOWN_SUCCESS
									.hashCode());
				} else {
					baseHandler
							.sendEmptyMessage(CALCEL_COUNTDOWN_FAILED.hashCode());
				}
			} else if (data[4] == DeviceHelper.SWITCH_POWER_DATA_CMD) {

				pScrollView.onRefreshComplete();

				// The refresh spinner stops even for an offline device, but its readings are then
				// ignored.
				if (currentModuleInfo.getState() != DeviceInfo.DEVICE_ONLINE) {
					return;
				}

				boolean isSwitch = false;
				if ((data[5] & DeviceHelper.sGPIOOpenStatus) > 0) {
					isSwitch = true;
				}

				// The view is changed only when the reported state differs from the stored one.
				if (currentModuleInfo.isSwitch()) {
					if (!isSwitch) {
						currentModuleInfo.setSwitch(false);
						deviceDetailView.ModulePowerOff();
					}
				} else {
					if (isSwitch) {
						currentModuleInfo.setSwitch(true);
						deviceDetailView.ModulePowerOn();
					}
				}

				// Bytes 6 to 9 carry the power value, which powerCalculation converts to watts.
				byte[] powerData = { data[6], data[7], data[8], data[9] };

				float power = DeviceHelper.getInstance().powerCalculation(
						powerData);
				if (showFlag) {
					ShowImmediatePower(power);
				}

			}
		}
	}

	@Override
	public void onSendDataFailed(String mac, byte[] data) {
		super.onSendDataFailed(mac, data);
		// Failures are routed by command byte alone, without checking the MAC.
		if (data[4] == DeviceHelper.SWITCH_CTRL_CMD) {
			pScrollView.onRefreshComplete();
			baseHandler.sendEmptyMessage("LOADING_FAIL".hashCode());
		} else if (data[4] == DeviceHelper.COUNT_DOWN_CANCEL_CMD) {
			baseHandler.sendEmptyMessage(CALCEL_COUNTDOWN_FAILED.hashCode());
		} else if (data[4] == DeviceHelper.SWITCH_POWER_DATA_CMD) {
			pScrollView.onRefreshComplete();
		}
	}
}
