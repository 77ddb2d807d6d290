/*
 * Popup content for picking custom weekdays. It copies the check marks of the WeekDaysInfo shared
 * with the current TimeSettingActivity into a separate list for the adapter, so edits stay local.
 * Cancel only closes the popup; OK closes it, copies the edited list into the shared object as a
 * repeating schedule and rewrites the activity's schedule description.
 */
package com.cymetro.wifiswitch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.activity.TimeSettingActivity;
import com.cymetro.wifiswitch.adapter.CycleSelfDefineAdapter;
import com.cymetro.wifiswitch.entity.WeekDaysInfo;
import com.cymetro.wifiswitch.util.CommonMethod;

public class CycleSelfDefineView extends LinearLayout {
    private BottomPopupWindow btmPopView;
    private WeekDaysInfo daysInfo = null;
    CycleSelfDefineAdapter cycleSelfDefineAdapter;

    public CycleSelfDefineView(Context context){
        this(context, null);
    }

    public CycleSelfDefineView(Context context, AttributeSet attrs){
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.llayout_cycle_selfdefine, this, true);

        // Requires TimeSettingActivity.currentActivity to be a live TimeSettingActivity; the
        // returned object is shared with the activity and written back in OK.
        daysInfo = ((TimeSettingActivity) TimeSettingActivity.currentActivity).GetWeekDayInfo();

        ListView lv_dayPicker = (ListView) findViewById(R.id.lv_dayPicker_cycleSelfDefine);

        cycleSelfDefineAdapter = new CycleSelfDefineAdapter(getContext());
        WeekDaysInfo weekDaysInfo = new WeekDaysInfo();
        // Only checked days are copied across, indexed by the shared list's size, so the fresh
        // object's list must be at least that long.
        for (int i=0; i<daysInfo.weekDays.size(); i++){
            if (daysInfo.weekDays.get(i).checkStatus){
                weekDaysInfo.weekDays.get(i).checkStatus = true;
            }
        }
        cycleSelfDefineAdapter.SetItemList(weekDaysInfo.weekDays);
        lv_dayPicker.setAdapter(cycleSelfDefineAdapter);

        TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel_cycleSelfDefine);
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btmPopView != null)
                    btmPopView.dismiss();
            }
        });

        TextView tv_ok = (TextView) findViewById(R.id.tv_ok_cycleSelfDefine);
        tv_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btmPopView != null)
                    btmPopView.dismiss();
                OK();
            }
        });
    }

    public void SetBtmPopupWindow(BottomPopupWindow btmPopupWindow){
        btmPopView = btmPopupWindow;
    }

    /**
     * isCycle is set to true whatever days were picked, and the shared list is cleared and
     * refilled with the adapter's items, so afterwards it holds those item objects rather than the
     * old ones.
     */
    private void OK(){
        daysInfo.isCycle = true;
        daysInfo.weekDays.clear();
        daysInfo.weekDays.addAll(cycleSelfDefineAdapter.getItemList());
        String cycleDays = CommonMethod.GetTimerTaskDiscribe(daysInfo);
        TextView tv_Cycle = (TextView) TimeSettingActivity.currentActivity.findViewById(R.id.tv_cycleDiscrib_timeSetting);
        tv_Cycle.setText(cycleDays);
    }
}
