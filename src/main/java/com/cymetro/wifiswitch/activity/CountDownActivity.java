/*
 * Lets the user pick a countdown length in minutes for one device and sends it to that device.
 * Init reads the device address and the running-countdown flag from the launching intent, then
 * wires seven mutually exclusive checkboxes and a custom-minutes field with minus and plus
 * buttons. The top-bar save button runs SaveSetting, which validates the choice, asks for
 * confirmation when a countdown already runs, and then calls DoSetting. DoSetting shows a progress
 * dialog, looks up the minutes in timeMap and hands them to DeviceHelper on a worker thread. The
 * device's reply or a send failure, matched by address and command byte, closes the dialog and
 * reports the outcome.
 */
package com.cymetro.wifiswitch.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.common.BaseActivity;
import com.cymetro.wifiswitch.helper.DeviceHelper;
import com.cymetro.wifiswitch.util.DialogUtil;
import com.cymetro.wifiswitch.util.ToastUtils;
import com.cymetro.wifiswitch.view.LoadNetDataProgressDialog;

public class CountDownActivity extends BaseActivity {
    /**
     * Device address taken from the "sMaxAddr" extra. It filters incoming replies and selects this
     * device's entry in MainActivity.deviceMap.
     */
    private String macAddress="";
    /**
     * True while a countdown runs on the device; saving then first asks to confirm covering it.
     */
    private boolean isCountDown=true;
    private CheckBox check_minutes5,check_minutes10,check_minutes30,check_minutes60,check_minutes90,check_minutes120,check_minutesOther;
    private EditText edt_otherMinutes;
    private RelativeLayout layout_timeReduce,layout_timeAdd;
    @SuppressLint("UseSparseArrays")
    private SparseArray<Integer> timeMap=new SparseArray<Integer>();
    /**
     * Loops run i from 0 to timeMap.size() and index this array, so it must hold the same seven
     * ids that InitCheckBoxList puts into timeMap.
     */
    int[] checkIDCode={R.id.check_minutes5_countDown,R.id.check_minutes10_countDown,R.id.check_minutes30_countDown,
            R.id.check_minutes60_countDown,R.id.check_minutes90_countDown,R.id.check_minutes120_countDown,R.id.check_minutesOther_countDown};
    private LoadNetDataProgressDialog dialog;
    /**
     * Inclusive range in minutes, shared by the text watcher, the minus and plus buttons and the
     * validation in IfSettingAvailable.
     */
    private final int iMinTime=1;
    private final int iMaxTime=180;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countdown);
        Init();
    }

    private void Init() {
        // The activity must be started with extras holding "sMaxAddr" and "isEnd". Without extras,
        // bundle is null and Init throws.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        macAddress=bundle.getString("sMaxAddr");
        // isCountDown takes its value from the "isEnd" extra.
        isCountDown=bundle.getBoolean("isEnd");

        SetTopBarTitle(getString(R.string.count_down));
        SetTopBarLeftText(getString(R.string.turn_back));
        SetTopBarRightText(getString(R.string.save));

        SetTopBarRightClick(new ITopBarRightClick() {
            @Override
            public void onClick() {
                SaveSetting();
            }
        });

        InitCheckBoxList();
        edt_otherMinutes=(EditText)findViewById(R.id.et_otherMinutes_countDown);
        edt_otherMinutes.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Calling setText here re-enters onTextChanged with "180". That value passes
                    // the check, so the recursion stops after one round. Values below iMinTime,
                    // such as 0, are not corrected here and are rejected only at save.
                    if (Integer.parseInt(edt_otherMinutes.getText().toString().trim()) > iMaxTime) {
                        edt_otherMinutes.setText(String.valueOf(iMaxTime));
                        // Index 3 places the cursor after the three characters of "180".
                        edt_otherMinutes.setSelection(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The refilled 1 is selected, so the next digit typed replaces it.
                    edt_otherMinutes.setText("1");
                    edt_otherMinutes.setSelection(0, 1);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        layout_timeReduce=(RelativeLayout)findViewById(R.id.rlayout_timeReduce_countDown);
        layout_timeReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changes only the text, not which checkbox is checked. For example, 2 becomes 1,
                // and at 1 a lower-limit toast appears instead.
                int iTime = Integer.parseInt(edt_otherMinutes.getText().toString().trim());
                if(iTime > iMinTime)
                {
                    iTime --;
                    edt_otherMinutes.setText(String.format("%d",iTime));
                }
                else
                {
                    ToastUtils.show(CountDownActivity.this, String.format("%s %d",getString(R.string.has_reached_the_lowerLimit), iMinTime));                }
                }
            });

        layout_timeAdd=(RelativeLayout)findViewById(R.id.rlayout_timeAdd_countDown);
        layout_timeAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the minus button. For example, 179 becomes 180, and at 180 an
                // upper-limit toast appears instead.
                int iTime = Integer.parseInt(edt_otherMinutes.getText().toString().trim());
                if(iTime < iMaxTime)
                {
                    iTime ++;
                    edt_otherMinutes.setText(String.format("%d",iTime));
                }
                else
                {
                    ToastUtils.show(CountDownActivity.this, String.format("%s %d",getString(R.string.has_reached_the_upperLimit), iMaxTime));
                }
            }
        });
    }

    private void InitCheckBoxList() {
        timeMap.put(R.id.check_minutes5_countDown, 5);
        timeMap.put(R.id.check_minutes10_countDown, 10);
        timeMap.put(R.id.check_minutes30_countDown,30);
        timeMap.put(R.id.check_minutes60_countDown,60);
        timeMap.put(R.id.check_minutes90_countDown,90);
        timeMap.put(R.id.check_minutes120_countDown,120);
        // The custom option starts at 20. DoSetting replaces this with the field's value before
        // reading it.
        timeMap.put(R.id.check_minutesOther_countDown,20);

        check_minutes5 = (CheckBox) findViewById(R.id.check_minutes5_countDown);
        check_minutes10=(CheckBox)findViewById(R.id.check_minutes10_countDown);
        check_minutes30=(CheckBox)findViewById(R.id.check_minutes30_countDown);
        check_minutes60=(CheckBox)findViewById(R.id.check_minutes60_countDown);
        check_minutes90=(CheckBox)findViewById(R.id.check_minutes90_countDown);
        check_minutes120=(CheckBox)findViewById(R.id.check_minutes120_countDown);
        check_minutesOther=(CheckBox)findViewById(R.id.check_minutesOther_countDown);

        // All seven boxes share one listener, so checking any of them clears the other six.
        check_minutes5.setOnCheckedChangeListener(checkedChangeListener);
        check_minutes10.setOnCheckedChangeListener(checkedChangeListener);
        check_minutes30.setOnCheckedChangeListener(checkedChangeListener);
        check_minutes60.setOnCheckedChangeListener(checkedChangeListener);
        check_minutes90.setOnCheckedChangeListener(checkedChangeListener);
        check_minutes120.setOnCheckedChangeListener(checkedChangeListener);
        check_minutesOther.setOnCheckedChangeListener(checkedChangeListener);
    }

    // Keeps only one time option checked at a time
    CompoundButton.OnCheckedChangeListener checkedChangeListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton checkBox,boolean checkStatus) {
            // Only a new check acts. The setChecked(false) calls below fire this listener with
            // false and are ignored, so the listener does not loop. Unchecking the only checked
            // box leaves none selected.
            if (checkStatus) {
                for (int i = 0; i < timeMap.size(); i++) {
                    if (checkBox.getId() != checkIDCode[i]) {
                        ((CheckBox) findViewById(checkIDCode[i])).setChecked(false);
                    }
                }
            }
        }
    };

    private void SaveSetting() {
        // A time option must be checked; only the custom option is range-checked.
        if (IfSettingAvailable()) {
            // Asks before replacing a countdown that is already running. Without a running
            // countdown, the setting is sent straight away.
            if (isCountDown) {
                AlertDialog alertDialog = DialogUtil.builderSimpleDialog(this,
                        getString(R.string.remind), getString(R.string.is_sureTo_cover_the_last_countDown), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // DoSetting runs only for BUTTON1. Any button dismisses the
                                // dialog.
                                if (which == DialogInterface.BUTTON1) {
                                    DoSetting();
                                }
                                dialog.dismiss();
                            }
                        }, new String[]{getString(R.string.sure), getString(R.string.cancel)});
                // Touching outside does not close the dialog, so the user has to press one of its
                // buttons.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            } else {
                DoSetting();
            }
        }
    }

    /**
     * Returns false and shows a toast when no time option is checked, or when the custom option is
     * checked and its text is empty or outside iMinTime..iMaxTime.
     */
    private boolean IfSettingAvailable(){
        // Uses |= over all seven boxes, so the result is true if any box is checked.
        boolean isChecked = false;
        for (int id : checkIDCode)
            isChecked |= ((CheckBox) findViewById(id)).isChecked();
        if(!isChecked){
            ToastUtils.show(CountDownActivity.this,R.string.remind_enter_a_custom_time);
            return false;
        }
        if(check_minutesOther.isChecked()){
            if("".equals(edt_otherMinutes.getText().toString().trim())){
                ToastUtils.show(CountDownActivity.this,R.string.remind_enter_a_custom_time);
                return false;
            }
            // The empty case has already returned above, so parsing starts from non-empty text.
            int iTime = Integer.parseInt(edt_otherMinutes.getText().toString().trim());
            // For example, 0 is rejected here with a toast showing the 1 to 180 rule.
            if(iTime < iMinTime || iTime > iMaxTime)
            {
                ToastUtils.show(CountDownActivity.this, String.format("%s: %s<=t<=%s %s",getString(R.string.custom_time_standard), iMinTime, iMaxTime,getString(R.string.minute)));
                return false;
            }
        }
        return true;
    }

    private void DoSetting(){
        // This progress dialog stays up until onRevDeviceData or onSendDataFailed sees a matching
        // address and command.
        dialog=new LoadNetDataProgressDialog(this);
        dialog.show();
        // Stays -1 only if no box is checked, which IfSettingAvailable rules out before this
        // point.
        int iCountDownTime = -1;
        for (int i = 0; i < timeMap.size(); i++)
        {
            if (((CheckBox) findViewById(checkIDCode[i])).isChecked()) {
                // The custom option takes its minutes from the text field
                if (checkIDCode[i] == R.id.check_minutesOther_countDown)
                {
                    // Stores the typed minutes under the custom id. For example, typing 45 makes
                    // the entry 45, and iCountDownTime then reads 45.
                    timeMap.remove(checkIDCode[i]);
                    timeMap.put(checkIDCode[i],Integer.parseInt(edt_otherMinutes.getText().toString().trim()));
                }
                iCountDownTime = timeMap.get(checkIDCode[i]);
            }
        }
        setCountDown(iCountDownTime);
    }
    private void setCountDown(final int time)
    {
        // The device call runs off the main thread. The result comes back later through the
        // callbacks below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The third argument is the negation of isSwitch for this device.
                // MainActivity.deviceMap must contain macAddress, otherwise this worker thread
                // throws a NullPointerException.
                DeviceHelper.getInstance().setCountDown(macAddress,time,!MainActivity.deviceMap.get(macAddress).isSwitch());
            }
        }).start();
    }

    @Override
    public void onRevDeviceData(String mac, byte[] data){
        super.onRevDeviceData(mac, data);
        // Byte 4 holds the command and byte 5 the status, so replies must be at least six bytes
        // long. Other devices and commands are left to the base class.
        if (mac.equals(macAddress) && data[4]== DeviceHelper.COUNT_DOWN_SET_CMD) {
            if (dialog != null)
                dialog.dismiss();
            // Status 0 shows success and closes the screen. Any other status shows failure and
            // keeps the screen open so the user can try again.
            if (data[5]==0) {
                ToastUtils.show(this, R.string.opt_success);
                finish();
            } else {
                ToastUtils.show(this, R.string.opt_fail);
            }
        }
    }

    @Override
    public void onSendDataFailed(String mac,byte[] data) {
        super.onSendDataFailed(mac, data);
        // A failed send for this device's countdown command dismisses the progress dialog and
        // reports failure. The activity stays open.
        if (mac.equals(macAddress) && data[4]== DeviceHelper.COUNT_DOWN_SET_CMD) {
            if (dialog != null)
                dialog.dismiss();
            ToastUtils.show(this, R.string.opt_fail);
        }
    }
}
