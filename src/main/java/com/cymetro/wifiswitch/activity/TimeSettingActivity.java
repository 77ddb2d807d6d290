/*
 * Lets the user create or edit one scheduled on/off timer for a device identified by a MAC
 * address, sends it to the device, and closes once the device reports success. onCreate reads the
 * intent extras, fills the open time, close time, checkboxes and repeat description from a
 * TimeInfo when one is given, and wires the rows to bottom popups for time wheels and the cycle
 * picker. The Finish button runs SaveTime, which validates the text fields and then either sends
 * the timer at once (edit) or first queries all timers to find a free key (new). Device replies
 * and send failures arrive in onRevDeviceData and onSendDataFailed, and the isTouch flag ties them
 * to a save started here.
 */
package com.cymetro.wifiswitch.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.common.BaseActivity;
import com.cymetro.wifiswitch.entity.TimeInfo;
import com.cymetro.wifiswitch.entity.WeekDaysInfo;
import com.cymetro.wifiswitch.helper.DeviceHelper;
import com.cymetro.wifiswitch.util.CommonMethod;
import com.cymetro.wifiswitch.util.DateTimeUtil;
import com.cymetro.wifiswitch.util.OpenCloseUtil;
import com.cymetro.wifiswitch.util.ToastUtils;
import com.cymetro.wifiswitch.view.BottomPopupWindow;
import com.cymetro.wifiswitch.view.CycleSettingView;
import com.cymetro.wifiswitch.view.LoadNetDataProgressDialog;

import java.util.Arrays;
import java.util.List;

/**
 * Times live only as zero-padded "HH:MM" text in the two TextViews; validation and saving parse
 * them back from that text, so any code that writes those views must keep that format.
 */
public class TimeSettingActivity extends BaseActivity {

    /**
     * Filled from the "sMaxAddr" extra and used as the target of every DeviceHelper call on this
     * screen.
     */
    public String macAddress = "";

    /**
     * 设置时间
     */
    private TextView tv_openTime; // 时间文本控件
    private TextView tv_closeTime;
    private TextView tv_cycleDiscrib; // 周期描述文本
    private CheckBox check_openTime;
    private CheckBox check_closeTime;

    public static Activity currentActivity = null;
    /**
     * Repeat-day selection sent with the timer; replaced by the loaded timer's weekdays when
     * editing, and its isCycle flag decides whether IfTimeAvailable compares times against the
     * current clock.
     */
    public WeekDaysInfo weekDaysInfo = new WeekDaysInfo();

    // 选中的定时器的键值
    private int iEditTimerKey = 0;
    /**
     * Created in InitMainView and used by PopupTimePickerView, so the time rows only work after
     * InitMainView has run.
     */
    private LayoutInflater mInflater = null;
    // 无键值时，表示新添加定时器
    boolean isAddNewTimer = false;
    // 供设置定时器使用
    int iHour_openTime, iMin_openTime, iHour_closeTime, iMin_closeTime;
    /**
     * Created anew on each save and dismissed on the device reply or a send failure; it is null
     * until the first save, hence the null checks before dismiss.
     */
    private LoadNetDataProgressDialog loadDialog;

    /**
     * True from the moment SaveTime sends a command until a reply or send failure for it is
     * handled; replies that arrive while it is false are ignored.
     */
    private boolean isTouch = false;

    /**
     * Returns the field itself rather than a copy, so changes made through the result alter what
     * setTimer later sends, until LoadEditTimer replaces the field.
     */
    public WeekDaysInfo GetWeekDayInfo() {
        return weekDaysInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timesetting);
        tv_openTime = (TextView) findViewById(R.id.tv_openTime_timeSetting);
        tv_closeTime = (TextView) findViewById(R.id.tv_closeTime_timeSetting);
        tv_cycleDiscrib = (TextView) findViewById(R.id.tv_cycleDiscrib_timeSetting);
        check_openTime = (CheckBox) findViewById(R.id.check_openTime_enable);
        check_closeTime = (CheckBox) findViewById(R.id.check_closeTime_enable);
        currentActivity = this;
        weekDaysInfo.weekDays.clear();
        weekDaysInfo = null;
        weekDaysInfo = new WeekDaysInfo();
        try {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            macAddress = bundle.getString("sMaxAddr");
            // Without this extra the key stays 0, which is also where a new timer starts until
            // onRevDeviceData picks a free key.
            if (bundle.containsKey("iEditTimerKey")) {
                iEditTimerKey = bundle.getInt("iEditTimerKey");
            }
            // The presence of "EditTimeInfo" decides the mode: without it the screen is in add
            // mode, where the picker starts at the current time and SaveTime queries existing
            // timers before sending.
            if (bundle.containsKey("EditTimeInfo")) {
                TimeInfo editTimeInfo = (TimeInfo) bundle.getSerializable("EditTimeInfo");

                if (editTimeInfo == null) {
                    ToastUtils.show(this, R.string.load_timer_data_err);
                } else {
                    LoadEditTimer(editTimeInfo);
                }
            } else {
                isAddNewTimer = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // 初始化界面
        InitMainView();
    }

    @Override
    protected void LoadingSucceseMethod() {
        // Closes this screen whenever the base class invokes this hook.
        finish();
    }

    private void InitMainView() {
        mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SetTopBarTitle(getString(R.string.timer_setting));
        SetTopBarLeftText(getString(R.string.turn_back));
        SetTopBarRightText(getString(R.string.finish));
        // The Finish button is the only entry point to saving.
        SetTopBarRightClick(new ITopBarRightClick() {

            @Override
            public void onClick() {
                SaveTime();
            }
        });
        RelativeLayout rlayout_openTime = (RelativeLayout) findViewById(R.id.rlayout_openTime_timeSetting);
        rlayout_openTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                PopupTimePickerView(R.id.tv_openTime_timeSetting);
            }
        });

        RelativeLayout rlayout_closeTime = (RelativeLayout) findViewById(R.id.rlayout_closeTime_timeSetting);
        rlayout_closeTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                PopupTimePickerView(R.id.tv_closeTime_timeSetting);
            }
        });

        RelativeLayout rlayout_cycleSetting = (RelativeLayout) findViewById(R.id.rlayout_cycel_timeSetting);
        rlayout_cycleSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                PopupCycelSettingView();
            }
        });
    }

    /**
     * 弹出时间选择器popupWindow
     */
    @SuppressLint("InflateParams")
    private void PopupTimePickerView(final int idOfShow) {
        // idOfShow names the TextView being edited; it is read for the wheels' starting value and
        // written when OK is pressed.
        LinearLayout llayout_timePicker = (LinearLayout) mInflater.inflate(R.layout.llayout_timepicker, null);
        final TextView tv_cancel = (TextView) llayout_timePicker.findViewById(R.id.tv_cancel_timePicker);
        final TextView tv_ok = (TextView) llayout_timePicker.findViewById(R.id.tv_ok_timePicker);
        final AbstractWheel numbPicker_hour = (AbstractWheel) llayout_timePicker
                .findViewById(R.id.numbPicker_hour_timePicker);
        final AbstractWheel numbPicker_minutes = (AbstractWheel) llayout_timePicker
                .findViewById(R.id.numbPicker_minutes_timePicker);

        // Both wheels are cyclic, so scrolling past 23 or 59 wraps to 00, and TimeAdapter makes
        // item index equal the value, so setCurrentItem(h) selects hour h.
        numbPicker_hour.setViewAdapter(new NumericWheelAdapter(this, 0, 23));
        numbPicker_hour.setCyclic(true);
        numbPicker_hour.setViewAdapter(new TimeAdapter(this, 24));
        numbPicker_minutes.setViewAdapter(new NumericWheelAdapter(this, 0, 59));
        numbPicker_minutes.setCyclic(true);
        numbPicker_minutes.setViewAdapter(new TimeAdapter(this, 60));

        // In edit mode the shown "HH:MM" is parsed; text without exactly one colon leaves the
        // wheels at their start position, and a non-numeric part throws and is only printed.
        if (isAddNewTimer) {
            numbPicker_hour.setCurrentItem(DateTimeUtil.getCurrent24Hour());
            numbPicker_minutes.setCurrentItem(DateTimeUtil.getCurrentMinute());
        } else {
            final String s = ((TextView) findViewById(idOfShow)).getText().toString();
            try {
                String codeTime[] = s.split(":");
                if (codeTime.length == 2) {
                    numbPicker_hour.setCurrentItem(Integer.parseInt(codeTime[0]));
                    numbPicker_minutes.setCurrentItem(Integer.parseInt(codeTime[1]));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The popup is anchored to the screen's root layout.
        final BottomPopupWindow bottomPopupWindow = new BottomPopupWindow(llayout_timePicker);
        bottomPopupWindow.Show((LinearLayout) findViewById(R.id.llayout_timeSetting));
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (bottomPopupWindow != null) {
                    bottomPopupWindow.dismiss();
                }
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Values are zero-padded to two digits, so hour 7 and minute 5 give "07:05", the
                // format the validators expect.
                String sHour = "";
                if (numbPicker_hour.getCurrentItem() < 10) {
                    sHour = "0" + numbPicker_hour.getCurrentItem();
                } else {
                    sHour += numbPicker_hour.getCurrentItem();
                }
                String sMinutes = "";
                if (numbPicker_minutes.getCurrentItem() < 10) {
                    sMinutes = "0" + numbPicker_minutes.getCurrentItem();
                } else {
                    sMinutes += numbPicker_minutes.getCurrentItem();
                }
                ((TextView) findViewById(idOfShow)).setText(String.format("%s:%s", sHour, sMinutes));

                if (bottomPopupWindow != null) {
                    bottomPopupWindow.dismiss();
                }
            }
        });
    }

    /**
     * 自定义时间选择适配器
     */
    private class TimeAdapter extends AbstractWheelTextAdapter {
        /**
         * Number of wheel items; items run from 0 to count - 1, so 24 gives hours and 60 gives
         * minutes.
         */
        private int iItemCount = 0;

        protected TimeAdapter(Context context, int count) {
            // Uses item_time_wheel for each row and 0 as the text resource id, so getItem writes
            // the label into tv_text_itemWheel itself.
            super(context, R.layout.item_time_wheel, 0);
            iItemCount = count;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            TextView tv_text = (TextView) view.findViewById(R.id.tv_text_itemWheel);

            // Same two-digit padding as the OK handler: index 3 shows "03", index 15 shows "15".
            if (index < 10) {
                tv_text.setText("0" + index);
            } else {
                tv_text.setText("" + index);
            }

            return view;
        }

        @Override
        public int getItemsCount() {
            return iItemCount;
        }

        @Override
        protected CharSequence getItemText(int index) {
            String sTime = "";
            if (index < 10) {
                sTime = "0" + index;
            } else {
                sTime += index;
            }
            return sTime;
        }
    }

    /**
     * 弹出周期设置popupWindow
     */
    private void PopupCycelSettingView() {
        CycleSettingView cycleSettingView = new CycleSettingView(this);
        BottomPopupWindow bottomPopupWindow = new BottomPopupWindow(cycleSettingView);
        cycleSettingView.SetBtmPopupWindow(bottomPopupWindow);
        bottomPopupWindow.Show((LinearLayout) findViewById(R.id.llayout_timeSetting));
        // 根据当前选择的周期来显示相应的指示图标
        TextView tv_content = (TextView) findViewById(R.id.tv_cycleDiscrib_timeSetting);
        // Tested in this order, so text containing more than one of these strings takes the lowest
        // index, and text matching none selects index 3.
        if (tv_content != null) {
            String sContent = tv_content.getText().toString();
            if (sContent.contains(getString(R.string.execute_only_once))) {
                cycleSettingView.ShowIndexLine(0);
            } else if (sContent.contains(getString(R.string.everyday))) {
                cycleSettingView.ShowIndexLine(1);
            } else if (sContent.contains(getString(R.string.workday))) {
                cycleSettingView.ShowIndexLine(2);
            } else {
                cycleSettingView.ShowIndexLine(3);
            }
        }
    }

    /**
     * 判断时间是否可行
     */
    private boolean IfSaveTimeAvailable() {
        boolean isOk = true;
        // A trimmed description shorter than three characters is treated as no period having been
        // chosen.
        if (tv_cycleDiscrib.getText().toString().trim().length() < 3) {
            ToastUtils.show(this, R.string.remind_to_select_period);
            isOk = false;
        } else if (check_openTime.isChecked() == check_closeTime.isChecked()) {
            if (tv_openTime.getText().toString().equals(tv_closeTime.getText().toString())) {
                ToastUtils.show(this, R.string.remind_openTime_and_closeTime_cannot_be_repeat);
                isOk = false;
            }
        }
        return isOk;
    }

    /**
     * 判断当前所设的时间是否有效
     */
    private boolean IfTimeAvailable() {
        boolean isOk = true;
        try {
            // A time without a colon throws on index [1], and the catch below turns any parse
            // failure into the remind_timer_set_err toast.
            int iHour_openTime = Integer.parseInt(tv_openTime.getText().toString().split(":")[0]);
            int iMin_openTime = Integer.parseInt(tv_openTime.getText().toString().split(":")[1]);
            int iHour_closeTime = Integer.parseInt(tv_closeTime.getText().toString().split(":")[0]);
            int iMin_closeTime = Integer.parseInt(tv_closeTime.getText().toString().split(":")[1]);
            // Only non-repeating timers are checked: each checked time must be strictly later than
            // now on today's clock, so at 14:30 both 14:30 and 09:00 are rejected while 14:31
            // passes; unchecked times are ignored.
            if (!weekDaysInfo.isCycle) {
                int[] nowTime = DateTimeUtil.getNowHourMin();
                if (check_openTime.isChecked()) {
                    if (iHour_openTime < nowTime[0] || (iHour_openTime == nowTime[0] && iMin_openTime <= nowTime[1])) {
                        ToastUtils.show(this, R.string.remind_openTime_is_invalid);
                        return false;
                    }
                }

                if (check_closeTime.isChecked()) {
                    if (iHour_closeTime < nowTime[0]
                            || (iHour_closeTime == nowTime[0] && iMin_closeTime <= nowTime[1])) {
                        ToastUtils.show(this, R.string.remind_closeTime_is_invalid);
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            ToastUtils.show(this, R.string.remind_timer_set_err);
            isOk = false;
        }
        return isOk;
    }

    /**
     * 保存定时器
     */

    private void SaveTime() {
        // The checks run in order and stop at the first failure, so at most one reminder toast
        // appears.
        if (IfSaveTimeAvailable()) {
            if (IfTimeAvailable()) {
                // The fields are filled here because setTimer, possibly called later from
                // onRevDeviceData, reads them instead of the text.
                int[] openTime = DateTimeUtil.getHourMin(tv_openTime.getText().toString());
                iHour_openTime = openTime[0];
                iMin_openTime = openTime[1];
                int[] closeTime = DateTimeUtil.getHourMin(tv_closeTime.getText().toString());
                iHour_closeTime = closeTime[0];
                iMin_closeTime = closeTime[1];
                loadDialog = new LoadNetDataProgressDialog(this);
                loadDialog.show();
                // Set before sending so that the reply to this command is recognized in
                // onRevDeviceData.
                isTouch = true;
                // A new timer first needs the device's timer list to choose a free key, and
                // onRevDeviceData then calls setTimer; an edited timer keeps the key from the
                // intent and is sent straight away.
                if (isAddNewTimer) {
                    DeviceHelper.getInstance().getAllTimers(macAddress);
                } else {
                    setTimer();
                }
            }
        }
    }

    // 将小时分钟格式化为可显示的字符串
    private String TimeFormat(int iTme) {
        // Two-digit display form: 5 gives "05", 12 gives "12".
        String sTime = "";
        if (iTme < 10) {
            sTime = "0" + iTme;
        } else {
            sTime += iTme;
        }
        return sTime;
    }

    // 初始化
    private void InitTime() {
        // Defaults applied before a timer is loaded and again when loading fails.
        tv_openTime.setText("00:00");
        tv_closeTime.setText("00:00");
        check_openTime.setChecked(false);
        check_closeTime.setChecked(false);
        tv_cycleDiscrib.setText(getString(R.string.period));
    }

    // 加载所选定时器的值
    private void LoadEditTimer(TimeInfo timeInfo) {
        InitTime();
        try {
            // Replaces weekDaysInfo with the timer's own object, so cycle edits and setTimer then
            // work on it.
            weekDaysInfo = timeInfo.weekdays;
            tv_cycleDiscrib.setText(CommonMethod.GetTimerTaskDiscribe(weekDaysInfo));
            // The low four bits of TYPE_OF_TIMER pick the layout: types 1 and 2 carry one time,
            // types 3 and 4 carry two, and any other value leaves the InitTime defaults with only
            // the description set.
            switch (timeInfo.TYPE_OF_TIMER & 0x0F) {
                case 1:
                case 2:// 只有定时打开/关闭
                {
                    // status true means the stored time is the open time; otherwise it fills the
                    // close time.
                    if (timeInfo.status) {
                        tv_openTime.setText(String.format("%s:%s", TimeFormat(timeInfo.hour),
                                TimeFormat(timeInfo.min)));
                        check_openTime.setChecked(timeInfo.isEnable);
                    } else {
                        tv_closeTime.setText(String.format("%s:%s", TimeFormat(timeInfo.hour),
                                TimeFormat(timeInfo.min)));
                        check_closeTime.setChecked(timeInfo.isEnable);
                    }
                }
                    break;
                case 3:
                case 4: {

                    // status decides which stored pair is the open time: with status false,
                    // hour:min 22:00 and hour_After:min_After 07:30, open shows 07:30 and close
                    // shows 22:00; both boxes share the one isEnable flag.
                    if (timeInfo.status) {
                        tv_openTime.setText(String.format("%s:%s", TimeFormat(timeInfo.hour),
                                TimeFormat(timeInfo.min)));
                        tv_closeTime.setText(String.format("%s:%s", TimeFormat(timeInfo.hour_After),
                                TimeFormat(timeInfo.min_After)));
                    } else {
                        tv_openTime.setText(String.format("%s:%s", TimeFormat(timeInfo.hour_After),
                                TimeFormat(timeInfo.min_After)));
                        tv_closeTime.setText(String.format("%s:%s", TimeFormat(timeInfo.hour),
                                TimeFormat(timeInfo.min)));
                    }
                    check_openTime.setChecked(timeInfo.isEnable);
                    check_closeTime.setChecked(timeInfo.isEnable);
                }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any failure while loading resets the fields and the weekday selection, so no
            // half-loaded timer stays on screen.
            InitTime();
            weekDaysInfo.weekDays.clear();
            weekDaysInfo = null;
            weekDaysInfo = new WeekDaysInfo();
        }
    }

    /**
     * 设置定时器
     */
    private void setTimer() {
        // Both checked sends both times with a true flag and the direction from
        // OpenCloseUtil.openOrclose over the four values; open only sends the open time with true
        // as the sixth argument, matching status true meaning open in LoadEditTimer; close only
        // sends the close time with false; neither sends both times like the first branch but with
        // false in place of true.
        if (check_openTime.isChecked() && check_closeTime.isChecked()) {
            DeviceHelper.getInstance().setTimerWeeks(macAddress, iEditTimerKey, weekDaysInfo, iHour_openTime,
                    iMin_openTime, iHour_closeTime, iMin_closeTime, true,
                    OpenCloseUtil.openOrclose(iHour_openTime, iMin_openTime, iHour_closeTime, iMin_closeTime),
                    isAddNewTimer);
        } else if (check_openTime.isChecked()) {
            DeviceHelper.getInstance().setTimerWeek(macAddress, iEditTimerKey, weekDaysInfo, iHour_openTime,
                    iMin_openTime, true, true, isAddNewTimer);
        } else if (check_closeTime.isChecked()) {
            DeviceHelper.getInstance().setTimerWeek(macAddress, iEditTimerKey, weekDaysInfo, iHour_closeTime,
                    iMin_closeTime, false, true, isAddNewTimer);
        } else {
            DeviceHelper.getInstance().setTimerWeeks(macAddress, iEditTimerKey, weekDaysInfo, iHour_openTime,
                    iMin_openTime, iHour_closeTime, iMin_closeTime, false,
                    OpenCloseUtil.openOrclose(iHour_openTime, iMin_openTime, iHour_closeTime, iMin_closeTime),
                    isAddNewTimer);
        }

    }

    @Override
    public void onRevDeviceData(String mac, byte[] data) {
        super.onRevDeviceData(mac, data);
        // data[4] is the command byte; in a reply to the query, data[5] holds the timer count and
        // the packed timers start at index 6.
        if (data[4] == DeviceHelper.TIMER_QUERYALL) {
            // Replies are acted on only while this screen's save is pending.
            if (isTouch) {
                if (data[5] != 0) {
                    byte[] timeData = Arrays.copyOfRange(data, 6, data.length);
                    List<TimeInfo> times = DeviceHelper.getInstance().unpackAll(data[5], timeData);
                    // With six or more timers there is no key left in 0..5, so nothing is sent and
                    // the pending save ends here.
                    if (data[5] >= 6) {
                        ToastUtils.show(this, R.string.remind_most_six_timer);
                        loadDialog.dismiss();
                        isTouch = false;
                        return;
                    }
                    // Picks the smallest key from 0 to 5 that no existing NUM_OF_TIME uses:
                    // existing keys 0, 1 and 3 give key 2.
                    if (isAddNewTimer) {
                        // 找出第一个未被占用的定时器键值
                        for (int i = 0; i < 6; i++) {
                            boolean isEqual = false;
                            for (TimeInfo tempInfo : times) {
                                if (i == tempInfo.NUM_OF_TIME) {
                                    isEqual = true;
                                }
                            }
                            if (!isEqual) {
                                iEditTimerKey = i;
                                break;
                            }
                        }

                    }
                }
                // Also reached with a count of 0, in which case the key keeps its current value, 0
                // unless the intent supplied one.
                setTimer();
            }
        } else if (data[4] == DeviceHelper.TIMER_SET || data[4] == DeviceHelper.TIMER_MODIFY) {
            // The dialog is closed even when no save is pending.
            if (loadDialog != null)
                loadDialog.dismiss();
            if (isTouch) {
                isTouch = false;
                // data[6] is the result byte, 0 meaning success; on success the screen finishes
                // 300 ms later on baseHandler, while on failure it stays open and isTouch is
                // already cleared so another save can start.
                if (data[6] == 0) {
                    ToastUtils.show(this, R.string.opt_success);
                    baseHandler.postDelayed(new Runnable() {
                        public void run() {
                            finish();
                        }
                    }, 300);
                } else {
                    ToastUtils.show(this, R.string.opt_fail);
                }
            }
        }
    }

    @Override
    public void onSendDataFailed(String mac, byte[] data) {
        super.onSendDataFailed(mac, data);
        // Each of the three save commands closes the progress dialog, if a save here opened one, on
        // a send failure. The toast appears only if this screen's save was pending.
        if (data[4] == DeviceHelper.TIMER_QUERYALL) {
            if (loadDialog != null)
                loadDialog.dismiss();
            // Clearing isTouch makes onRevDeviceData ignore any later reply to the failed command.
            if (isTouch) {
                ToastUtils.show(this, R.string.opt_fail);
                isTouch = false;
            }
        } else if (data[4] == DeviceHelper.TIMER_SET) {
            if (loadDialog != null)
                loadDialog.dismiss();
            if (isTouch) {
                ToastUtils.show(this, R.string.opt_fail);
                isTouch = false;
            }
        } else if (data[4] == DeviceHelper.TIMER_MODIFY) {
            if (loadDialog != null)
                loadDialog.dismiss();
            if (isTouch) {
                ToastUtils.show(this, R.string.opt_fail);
                isTouch = false;
            }
        }
    }

}
