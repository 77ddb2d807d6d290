/*
 * Device detail panel whose large icon toggles a switch module and whose look follows the module's
 * state. Tapping the icon sends the opposite of the module's current switch state for
 * DeviceCtrlActivity.macAddr and clears DeviceCtrlActivity.showFlag for 2.5 seconds through
 * DownTimer. The three Module methods require the context to be a DeviceCtrlActivity and either
 * recolour panel, icon and top bar or show the offline overlay.
 */
package com.cymetro.wifiswitch.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.activity.DeviceCtrlActivity;
import com.cymetro.wifiswitch.helper.DeviceHelper;

public class DeviceDetailView extends LinearLayout {
    private ImageView iv_deviceIcon;
    private RelativeLayout rlayout_module_offLine;
    private RelativeLayout rlayout_deviceDetail;

    public DeviceDetailView(Context context){
        this(context, null);
    }

    public DeviceDetailView(Context context, AttributeSet attrs){
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.rlayout_devicedetail, this, true);
        rlayout_deviceDetail = (RelativeLayout) findViewById(R.id.rlayout_deviceDetail);
        rlayout_module_offLine = (RelativeLayout) findViewById(R.id.rlayout_module_offLine);
        iv_deviceIcon = (ImageView) findViewById(R.id.iv_deviceIcon_deviceDetail);
        iv_deviceIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SetGPIOStatus();
            }
        });
    }

    /**
     * Does nothing until DeviceCtrlActivity.currentModuleInfo is set. The flag is cleared and the
     * timer started before the request is sent, so showFlag is already false while the request is
     * in flight.
     */
    public void SetGPIOStatus() {
        if (DeviceCtrlActivity.currentModuleInfo != null){
            DeviceCtrlActivity.showFlag = false;
            new DownTimer(2500, 500).start();
            DeviceHelper.getInstance().setSwitch(DeviceCtrlActivity.macAddr, !DeviceCtrlActivity.currentModuleInfo.isSwitch());
        }
    }

    public void GetGPIOStatus() {
        DeviceHelper.getInstance().getTimelyPowerAndGPIOStatus(DeviceCtrlActivity.macAddr);
    }

    /**
     * Only shows the overlay and the activity's offline label and sets the top bar to col1; the
     * icon and panel background keep whatever a power method last set.
     */
    public void ModuleOffline(){
        ((DeviceCtrlActivity) getContext()).SetTopBarBackgroudColor(getResources().getColor(R.color.col1));
        rlayout_module_offLine.setVisibility(View.VISIBLE);
        View tv_module_offline = ((DeviceCtrlActivity) getContext()).findViewById(R.id.tv_module_off_line);
        tv_module_offline.setVisibility(View.VISIBLE);
    }

    /**
     * Power on and off differ only in colour (col1 versus colRed) and icon selector; both hide the
     * offline overlay and label that ModuleOffline shows.
     */
    public void ModulePowerOn(){
        ((DeviceCtrlActivity) getContext()).SetTopBarBackgroudColor(getResources().getColor(R.color.col1));
        rlayout_module_offLine.setVisibility(View.GONE);
        iv_deviceIcon.setBackgroundResource(R.drawable.selector_deviceicon_poweron);
        rlayout_deviceDetail.setBackgroundColor(getResources().getColor(R.color.col1));
        View tv_module_offline = ((DeviceCtrlActivity) getContext()).findViewById(R.id.tv_module_off_line);
        tv_module_offline.setVisibility(View.GONE);
    }

    public void ModulePowerOff(){
        ((DeviceCtrlActivity) getContext()).SetTopBarBackgroudColor(getResources().getColor(R.color.colRed));
        rlayout_module_offLine.setVisibility(View.GONE);
        iv_deviceIcon.setBackgroundResource(R.drawable.selector_deviceicon_poweroff);
        rlayout_deviceDetail.setBackgroundColor(getResources().getColor(R.color.colRed));
        View tv_module_offline = ((DeviceCtrlActivity) getContext()).findViewById(R.id.tv_module_off_line);
        tv_module_offline.setVisibility(View.GONE);
    }

    /**
     * Counts 2500 ms in 500 ms steps; ticks do nothing and onFinish sets showFlag back to true. A
     * second tap within the window starts another timer, and whichever finishes first restores the
     * flag.
     */
    private class DownTimer extends CountDownTimer{
        public DownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            DeviceCtrlActivity.showFlag = true;
        }
    }
}
