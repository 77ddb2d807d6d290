/*
 * Lists the timers of one device and lets the user switch each one on or off with a checkbox.
 * getView draws every TimeInfo as open and close times plus a repeat description, muting the
 * checkbox listener while it binds so that restoring the stored state sends nothing. When the user
 * toggles a box, the listener reads the row position from the checkbox tag, and CheckChangeMethod
 * sends the new state through DeviceHelper, writes it into the TimeInfo and redraws. Timers of an
 * invalid type are reported back to TimeTaskActivity instead.
 */
package com.cymetro.wifiswitch.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.activity.TimeTaskActivity;
import com.cymetro.wifiswitch.entity.TimeInfo;
import com.cymetro.wifiswitch.helper.DeviceHelper;
import com.cymetro.wifiswitch.util.CommonMethod;
import com.cymetro.wifiswitch.view.TimeTaskItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 程序描述 :定时和场景界面的定时 餐单
 */
public class TimeTaskAdapter extends BaseAdapter {
    private Activity currentActivity = null;
    private String sCurrentMaxAddr = "";//设备MAC地址
    private List<TimeInfo> itemList = new ArrayList<TimeInfo>();
    /**
     * The checkbox listener reads this flag. getView clears it while binding and sets it again at
     * the end, and SetIFRspCheckListener lets the activity change it from outside.
     */
    private boolean ifRspCheckListener = true;

    public TimeTaskAdapter(Activity activity, String sMaxAddr, List<TimeInfo> sItemList) {
        currentActivity = activity;
        sCurrentMaxAddr = sMaxAddr;
        // The adapter keeps the caller's list object itself, so the clear and addAll in
        // SetItemList also change that list.
        itemList = sItemList;
    }

    public void SetItemList(List<TimeInfo> sItemList) {
        itemList.clear();
        itemList.addAll(sItemList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemList == null ? 0 : itemList.size();
    }


    @Override
    public Object getItem(int key) {
        return itemList != null ? itemList.get(key) : null;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        ItemHolder holder = null;
        if (convertView == null) {
            convertView = new TimeTaskItemView(currentActivity);
            holder = new ItemHolder();
            holder.tv_openTime = (TextView) convertView.findViewById(R.id.tv_openTime_timieTask);
            holder.tv_closeTime = (TextView) convertView.findViewById(R.id.tv_closeTime_timieTask);
            holder.tv_repeatExplain = (TextView) convertView.findViewById(R.id.tv_repeatExplain_timieTask);
            holder.check_enableTiming = (CheckBox) convertView.findViewById(R.id.check_enable_timieTask);

            // 设置CheckBox的改变监听
            holder.check_enableTiming.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checkStatus) {
                    if (ifRspCheckListener) {
                        // 复用的视图以标签中的当前位置为准
                        Object tag = compoundButton.getTag();
                        // The captured index belongs to the first binding of this view and is used
                        // only when the tag is not an Integer.
                        int position = tag instanceof Integer ? (Integer) tag : index;
                        CheckChangeMethod(sCurrentMaxAddr, position, checkStatus, itemList.get(position));
                    }
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // Muted before setChecked below; otherwise binding a row would fire the listener and send
        // the stored state back to the device as if the user had toggled it.
        ifRspCheckListener = false;
        holder.check_enableTiming.setTag(index);
        // Placeholders come first so a reused row never shows another timer's times; the branches
        // below overwrite only the fields that apply.
        holder.tv_openTime.setText("--:--");
        holder.tv_closeTime.setText("--:--");
        holder.check_enableTiming.setChecked(false);
        holder.check_enableTiming.setEnabled(true);
        holder.tv_repeatExplain.setText(CommonMethod.getStringByResId(R.string.period));


        try {
            TimeInfo timeInfo = itemList.get(index);
            holder.tv_repeatExplain.setText(CommonMethod.GetTimerTaskDiscribe(timeInfo.weekdays));
            holder.check_enableTiming.setChecked(timeInfo.isEnable);
            // Only the low four bits of TYPE_OF_TIMER choose the layout. Types 1 and 2 hold one
            // time, shown in the open or close column by status; types 3 and 4 hold two times; any
            // other value leaves both columns blank and disables the checkbox.
            switch (timeInfo.TYPE_OF_TIMER & 0x0F) {
                case 1:
                case 2:
                    //开
                    if (timeInfo.status) {
                        holder.tv_openTime.setText(String.format("%s:%s", TimeFormat(timeInfo.hour), TimeFormat(timeInfo.min)));
                    } else {//关
                        holder.tv_closeTime.setText(String.format("%s:%s", TimeFormat(timeInfo.hour), TimeFormat(timeInfo.min)));
                    }
                    break;
                case 3:
                case 4:
                    //开
                    if (timeInfo.status) {
                        // With status true, hour 8, min 5, hour_After 18 and min_After 30, this
                        // shows open 08:05 and close 18:30; status false swaps the columns.
                        holder.tv_openTime.setText(String.format("%s:%s", TimeFormat(timeInfo.hour), TimeFormat(timeInfo.min)));
                        holder.tv_closeTime.setText(String.format("%s:%s", TimeFormat(timeInfo.hour_After), TimeFormat(timeInfo.min_After)));
                    } else {//关
                        holder.tv_openTime.setText(String.format("%s:%s", TimeFormat(timeInfo.hour_After), TimeFormat(timeInfo.min_After)));
                        holder.tv_closeTime.setText(String.format("%s:%s", TimeFormat(timeInfo.hour), TimeFormat(timeInfo.min)));
                    }
                    break;
                default:
                    holder.check_enableTiming.setEnabled(false);
                    break;
            }

        } catch (Exception e) {
            // Any failure while reading or formatting the item resets the row to the placeholders.
            holder.tv_openTime.setText("--:--");
            holder.tv_closeTime.setText("--:--");
            holder.check_enableTiming.setChecked(false);
            holder.tv_repeatExplain.setText(CommonMethod.getStringByResId(R.string.period));
        }


        ifRspCheckListener = true;
        return convertView;
    }


    private class ItemHolder {
        TextView tv_openTime = null;//开定时的时间
        TextView tv_closeTime = null;//关定时的时间
        TextView tv_repeatExplain = null;//重复提示
        CheckBox check_enableTiming = null;//定时的CheckBox
    }


    /**
     * Pads to two digits, so 7 becomes "07"; values of 10 or more, such as 15, are printed
     * unchanged.
     */
    private String TimeFormat(int iTme) {
        String sTime = "";
        if (iTme < 10) {
            sTime = "0" + iTme;
        } else {
            sTime = iTme + "";
        }
        return sTime;
    }


    /**
     * 更新CheckBox的状态
     **/
    private void CheckChangeMethod(String sMaxAddr, int key, boolean checkChangedStatus, TimeInfo timeInfo) {
        // Sends the command first, then updates isEnable and calls notifyDataSetChanged, which
        // rebinds the rows with the listener muted. Types 1 and 2 pass their single time together
        // with its status.
        switch (timeInfo.TYPE_OF_TIMER & 0x0F) {
            case 1:
            case 2:
                DeviceHelper.getInstance().setTimerWeek(sMaxAddr, timeInfo.NUM_OF_TIME, timeInfo.weekdays, timeInfo.hour, timeInfo.min, timeInfo.status, checkChangedStatus, false);
                timeInfo.isEnable = checkChangedStatus;
                notifyDataSetChanged();
                break;
            case 3:
            case 4:
                // hour/min is the earlier time and status tells whether it opens; setTimerWeeks
                // takes the open time first, as TimeSettingActivity passes it.
                DeviceHelper.getInstance().setTimerWeeks(sMaxAddr, timeInfo.NUM_OF_TIME, timeInfo.weekdays,
                        timeInfo.status ? timeInfo.hour : timeInfo.hour_After, timeInfo.status ? timeInfo.min : timeInfo.min_After,
                        timeInfo.status ? timeInfo.hour_After : timeInfo.hour, timeInfo.status ? timeInfo.min_After : timeInfo.min,
                        checkChangedStatus,
                        timeInfo.status, false);
                timeInfo.isEnable = checkChangedStatus;
                notifyDataSetChanged();
                break;
            // Types outside 1 to 4 send nothing and leave isEnable unchanged. The activity is told
            // through postChangeTimeFail with the row position, and the cast requires the
            // adapter's activity to be a TimeTaskActivity.
            default:
                //非法时间类型
                ((TimeTaskActivity) currentActivity).postChangeTimeFail(key);
                break;
        }
    }


    public void SetIFRspCheckListener(boolean flag) {
        ifRspCheckListener = flag;
    }


}
