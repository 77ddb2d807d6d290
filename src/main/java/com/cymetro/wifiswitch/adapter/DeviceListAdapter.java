/*
 * Fills the device list, where each row shows a device's name, an online or offline look, and a
 * switch box that sends on/off through `DeviceHelper` for the device's MAC address. A hidden
 * `check_help` box drives the row's styling: `getView` sets it from the device state, and its
 * listener restyles the row. `ifRspCheckListener` is shared by every row and gates the switch
 * listener. This lets programmatic box changes, made here or through `SetIFRspCheckListener`, pass
 * without sending a command. A long press on a row asks `MainActivity` about deleting that device.
 */
package com.cymetro.wifiswitch.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymetro.wifiswitch.MyApplication;
import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.activity.MainActivity;
import com.cymetro.wifiswitch.entity.DeviceInfo;
import com.cymetro.wifiswitch.helper.DeviceHelper;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    private Activity currentActivity = null;
    private LayoutInflater mInflater = null;
    private ArrayList<DeviceInfo> itemList = new ArrayList<DeviceInfo>();

    /**
     * When true, a change to any row's switch box sends a command; when false, changes only move
     * the box. One flag covers all rows.
     */
    private boolean ifRspCheckListener = true;

    public DeviceListAdapter(Activity activity){
        currentActivity = activity;
        mInflater = (LayoutInflater)currentActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<DeviceInfo> GetItemList(){
        return itemList;
    }

    public void SetItemList(List<DeviceInfo> list){
        itemList.clear();
        itemList.addAll(list);
    }

    @Override
    public int getCount() {
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public Object getItem(int i) {
        // The null check never fires, since the list is created at declaration; an out-of-range
        // `i` throws.
        return itemList == null ? null : itemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup viewGroup) {
        final ItemHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_device_list, null);
            holder = new ItemHolder();
            holder.swipeLayout = (LinearLayout) convertView.findViewById(R.id.swipeLayout_itemDeviceList);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon_itemDeviceList);
            holder.tv_name = (TextView)convertView.findViewById(R.id.tv_deviceName_itemDeviceList);
            holder.tv_powerDescribe = (TextView)convertView.findViewById(R.id.tv_powerDescribe_itemDeviceList);
            holder.tv_status = (TextView)convertView.findViewById(R.id.tv_status_itemDeviceList);
            holder.check_status = (CheckBox)convertView.findViewById(R.id.check_status_itemDeviceList);
            holder.check_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The bounds check skips the command when the row's index no longer exists.
                    // For example, if the list was refilled from 5 to 3 devices before the row was
                    // redrawn, a row still holding index 4 sends nothing.
                    if (ifRspCheckListener && holder.index < itemList.size()) {
                        DeviceHelper.getInstance().setSwitch(itemList.get(holder.index).getMacAddress(), isChecked);
                    }
                }
            });

            holder.check_help = (CheckBox)convertView.findViewById(R.id.check_help_itemDeviceList);
            holder.check_help.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Checked means the device is online: online icon, normal text colour, status
                    // text hidden and the switch usable. Unchecked disables the switch and greys
                    // the row.
                    if(isChecked){
                        holder.iv_icon.setBackgroundResource(R.drawable.device_list_icon_wifi_online);
                        holder.tv_name.setTextColor(currentActivity.getResources().getColor(R.color.col3));
                        holder.tv_powerDescribe.setTextColor(currentActivity.getResources().getColor(R.color.col3));
                        holder.tv_status.setVisibility(View.GONE);
                        holder.check_status.setEnabled(true);
                    }else{
                        holder.iv_icon.setBackgroundResource(R.drawable.device_list_icon_wifi_offline);
                        holder.tv_name.setTextColor(currentActivity.getResources().getColor(R.color.col5));
                        holder.tv_powerDescribe.setTextColor(currentActivity.getResources().getColor(R.color.col5));
                        // An offline row drops any power reading it showed and falls back to the
                        // default text.
                        holder.tv_powerDescribe.setText(MyApplication.mContext.getString(R.string.real_time_power_defaultValue));
                        holder.tv_status.setVisibility(View.VISIBLE);
                        holder.check_status.setEnabled(false);
                    }
                }
            });

            holder.swipeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ((MainActivity)currentActivity).IfDeleteModule(itemList.get(holder.index).getMacAddress());
                    return false;
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        holder.index = index;
        DeviceInfo item = itemList.get(index);
        String keyVal = item.getMacAddress();

        // Tags join the MAC address with a fixed suffix, giving each device's views tags that
        // differ from every other device's.
        holder.tv_powerDescribe.setTag(keyVal + "powerDesc");
        holder.check_status.setTag(keyVal + "checkStatus");
        // Setting this fires the styling listener whenever the value changes, so a recycled row is
        // restyled for this device. A device in `DEVICE_ONLINE` gets the online look; any other
        // state gets the offline look.
        holder.check_help.setChecked(item.getState() == DeviceInfo.DEVICE_ONLINE);
        holder.check_help.setTag(keyVal + "checkHelp");
        holder.tv_name.setText(item.getDeviceName());

        // Every bind shows the switch off. The flag is lowered around the call so this reset sends
        // no off command to the device.
        ifRspCheckListener = false;
        holder.check_status.setChecked(false);
        ifRspCheckListener = true;

        return convertView;
    }

    /**
     * Lets callers silence or restore the switch listener for all rows, for example around their
     * own `setChecked` calls.
     */
    public void SetIFRspCheckListener(boolean boo){
        ifRspCheckListener = boo;
    }

    private class ItemHolder {
        int index;
        LinearLayout swipeLayout;
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_powerDescribe;
        TextView tv_status;
        CheckBox check_status;
        CheckBox check_help;
    }

}
