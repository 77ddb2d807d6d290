/*
 * Popup content offering four schedule choices for a timer: once, every day, work days and custom
 * days. The first three edit the WeekDaysInfo shared with the current TimeSettingActivity, rewrite
 * the activity's schedule description and close the popup. Custom closes this popup and, through a
 * posted handler message, opens a second bottom popup holding a CycleSelfDefineView over the
 * activity's llayout_timeSetting layout. The weekday list is indexed Monday-first from 0 to 6,
 * matching getDayOfWeek.
 */
package com.cymetro.wifiswitch.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.activity.TimeSettingActivity;
import com.cymetro.wifiswitch.entity.WeekDaysInfo;
import com.cymetro.wifiswitch.util.CommonMethod;

import java.util.Calendar;

public class CycleSettingView extends LinearLayout {
    private BottomPopupWindow btmPopView;
    /**
     * Message code the handler uses to open the custom-day popup.
     */
    private final int SHOW_CYCLE_SELFDEFINE_VIEW = 0x100;
    private WeekDaysInfo daysInfo = null;
    private Handler handler;

    public CycleSettingView(Context context){
        this(context, null);
    }

    public CycleSettingView(Context context, AttributeSet attrs){
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.llayout_cyclesetting, this, true);

        daysInfo = ((TimeSettingActivity) TimeSettingActivity.currentActivity).GetWeekDayInfo();

        // Created on the thread that builds the view, normally the UI thread, so the custom-day
        // popup is built there after the current click handler returns.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case SHOW_CYCLE_SELFDEFINE_VIEW:
                        CycleSelfDefineView cycleSelfDefineView = new CycleSelfDefineView(getContext());
                        BottomPopupWindow bottomPopupWindow = new BottomPopupWindow(cycleSelfDefineView);
                        // The content view needs the window reference so its cancel and OK buttons
                        // can close it.
                        cycleSelfDefineView.SetBtmPopupWindow(bottomPopupWindow);
                        bottomPopupWindow.Show((LinearLayout) TimeSettingActivity.currentActivity.findViewById(R.id.llayout_timeSetting));
                        break;
                }
                super.handleMessage(msg);
            }
        };

        TextView tv_singleTime = (TextView) findViewById(R.id.tv_singleTime_cycleSetting);
        tv_singleTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A one-off run: all seven days are cleared and only today is checked, e.g. on a
                // Wednesday getDayOfWeek returns 2 so index 2 alone is set; the list must hold at
                // least seven entries.
                daysInfo.isCycle = false;
                int squenceOfToday = getDayOfWeek();
                for (int i=0; i<7; i++){
                    daysInfo.weekDays.get(i).checkStatus = false;
                }
                daysInfo.weekDays.get(squenceOfToday).checkStatus = true;
                String sDay = CommonMethod.GetTimerTaskDiscribe(daysInfo);
                TextView tv_Cycle = (TextView) TimeSettingActivity.currentActivity.findViewById(R.id.tv_cycleDiscrib_timeSetting);
                tv_Cycle.setText(sDay);

                if (btmPopView != null)
                    btmPopView.dismiss();
            }
        });

        TextView tv_everyDay = (TextView) findViewById(R.id.tv_everyDay_cycleSetting);
        tv_everyDay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                daysInfo.isCycle = true;
                for (int i=0; i<daysInfo.weekDays.size(); i++){
                    daysInfo.weekDays.get(i).checkStatus = true;
                }
                String sDay = CommonMethod.GetTimerTaskDiscribe(daysInfo);
                TextView tv_Cycle = (TextView) TimeSettingActivity.currentActivity.findViewById(R.id.tv_cycleDiscrib_timeSetting);
                tv_Cycle.setText(sDay);

                if (btmPopView != null)
                    btmPopView.dismiss();
            }
        });

        TextView tv_workDay = (TextView) findViewById(R.id.tv_workDay_cycleSetting);
        tv_workDay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                daysInfo.isCycle = true;
                // Indexes 0 to 4 (Monday to Friday) are checked and 5 and 6 (Saturday and Sunday)
                // cleared, so any earlier custom pick is overwritten.
                for (int i=0; i<5; i++){
                    daysInfo.weekDays.get(i).checkStatus = true;
                }
                daysInfo.weekDays.get(5).checkStatus = false;
                daysInfo.weekDays.get(6).checkStatus = false;
                String sDay = CommonMethod.GetTimerTaskDiscribe(daysInfo);
                TextView tv_Cycle = (TextView) TimeSettingActivity.currentActivity.findViewById(R.id.tv_cycleDiscrib_timeSetting);
                tv_Cycle.setText(sDay);

                if (btmPopView != null)
                    btmPopView.dismiss();
            }
        });

        TextView tv_selfDefine = (TextView) findViewById(R.id.tv_selfDefine_cycleSetting);
        tv_selfDefine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btmPopView != null)
                    btmPopView.dismiss();
                // Posting instead of opening here lets this popup's dismiss and the click finish
                // before the custom-day popup is created.
                handler.sendEmptyMessage(SHOW_CYCLE_SELFDEFINE_VIEW);
            }
        });
    }

    /**
     * Shows one of the four index lines for iIndex 0 to 3; any other value leaves iID at 0 and the
     * null check covers a lookup that finds nothing. Lines are only made visible here, never
     * hidden.
     */
    public void ShowIndexLine(int iIndex){
        int iID = 0;
        switch (iIndex){
            case 0:
                iID = R.id.tv_indexline0_cycleSetting;
                break;
            case 1:
                iID = R.id.tv_indexline1_cycleSetting;
                break;
            case 2:
                iID = R.id.tv_indexline2_cycleSetting;
                break;
            case 3:
                iID = R.id.tv_indexline3_cycleSetting;
                break;
        }
        TextView tv_line = (TextView) findViewById(iID);
        if (tv_line != null){
            tv_line.setVisibility(View.VISIBLE);
        }
    }

    public void SetBtmPopupWindow(BottomPopupWindow btmPopupWindow){
        btmPopView = btmPopupWindow;
    }

    /**
     * Converts Calendar's Sunday-first numbering (Sunday 1 to Saturday 7) to a Monday-first index:
     * Monday 2 becomes 0 and Sunday 1 becomes 6. All seven values are handled, so the result is
     * always 0 to 6, taken in the device's default time zone.
     */
    public int getDayOfWeek(){
        int iDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        switch (iDay){
            case Calendar.MONDAY:
                iDay = 0;
                break;
            case Calendar.TUESDAY:
                iDay = 1;
                break;
            case Calendar.WEDNESDAY:
                iDay = 2;
                break;
            case Calendar.THURSDAY:
                iDay = 3;
                break;
            case Calendar.FRIDAY:
                iDay = 4;
                break;
            case Calendar.SATURDAY:
                iDay = 5;
                break;
            case Calendar.SUNDAY:
                iDay = 6;
                break;
        }
        return iDay;
    }
}
