/*
 * Drives the main screen list. Row 0 holds a `SceneViewGroup`, or a no-scene notice when there are
 * no scenes. Every later row holds up to four devices in `DeviceIconView` slots. `SetSceneList`
 * and `SetModuleList` copy the new data in and notify the list. `getView` tells row kinds apart by
 * the root view's id to decide whether a recycled view can be reused; notices are inflated anew
 * each time. If filling a device row throws, that row is swapped for a load-error notice.
 */
package com.cymetro.wifiswitch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.activity.MainActivity;
import com.cymetro.wifiswitch.entity.DeviceInfo;
import com.cymetro.wifiswitch.entity.SceneInfo;
import com.cymetro.wifiswitch.util.ImageUtil;
import com.cymetro.wifiswitch.view.DeviceIconView;
import com.cymetro.wifiswitch.view.SceneViewGroup;
import com.makeramen.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ListViewOfMainAdapter extends BaseAdapter {

    private Context currentContext = null;
    private LayoutInflater mInflater = null;

    private List<SceneInfo> sceneInfoList = new ArrayList<SceneInfo>();
    private List<DeviceInfo> moduleInfoList = new ArrayList<DeviceInfo>();
    /**
     * Scratch field reused by `getView` for the device being bound; it holds whatever was bound
     * last.
     */
    private DeviceInfo currentModuleInfo = null;

    public ListViewOfMainAdapter(Context context) {
        currentContext = context;
        mInflater = (LayoutInflater) currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void SetSceneList(List<SceneInfo> sceneInfos) {
        sceneInfoList.clear();
        sceneInfoList.addAll(sceneInfos);

        notifyDataSetChanged();
    }

    public void SetModuleList(List<DeviceInfo> moduleInfos) {
        moduleInfoList.clear();
        moduleInfoList.addAll(moduleInfos);

        notifyDataSetChanged();
    }

    public List<DeviceInfo> getModuleInfoList() {
        return moduleInfoList;
    }

    // First row holds the scenes, each further row holds up to four devices
    @Override
    public int getCount() {
        // With no devices there are 2 rows: scenes and the no-device notice. With 9 devices,
        // ceil(9 / 4) = 3 device rows plus the scene row gives 4. The float cast matters: integer
        // division would give 9 / 4 = 2 and lose the last device.
        return moduleInfoList.size() == 0 ? 2 : (int) Math.ceil((float)moduleInfoList.size() / 4) + 1;
    }

    @Override
    public Object getItem(int i) {
        // Rows carry no single item, so this returns null for every position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int indexRow, View convertView, ViewGroup viewGroup) {

        // Row 0 is always the scene row, whatever view is passed in for recycling.
        if (indexRow == 0) {
            if (sceneInfoList.size() == 0) {
                convertView = (LinearLayout) mInflater.inflate(R.layout.llayout_nosence_notices, null);
            } else {
                // A recycled view is kept only if its id matches the scene group's id; a device
                // row or notice passed in is replaced.
                if (convertView == null || convertView.getId() != R.id.llayout_scene_viewGroup) {
                    convertView = new SceneViewGroup(currentContext, sceneInfoList, MainActivity.SCENE_NEW_FLAG);
                    convertView.setFocusable(true);
                    // The static flag is read once, for the group being built, then cleared, so
                    // groups built later get false until other code sets it again.
                    MainActivity.SCENE_NEW_FLAG = false;
                }
            }
        } else {
            if (moduleInfoList.size() == 0) {
                convertView = (LinearLayout) mInflater.inflate(R.layout.llayout_nodevice_notices, null);
            } else {
                DeviceRowHolder holder;
                // Only a view with the device-row id is reused; any notice or scene view passed in
                // gets a newly inflated row and holder.
                if (convertView != null && convertView.getId() == R.id.llayout_itemListView_mainCtrl) {
                    holder = (DeviceRowHolder) convertView.getTag();
                } else {
                    convertView = mInflater.inflate(R.layout.item_listview_mainctrl, null);
                    holder = new DeviceRowHolder();
                    holder.deviceIcon0 = (DeviceIconView) convertView.findViewById(R.id.deviceIcon_0_itemListView);
                    holder.deviceIcon1 = (DeviceIconView) convertView.findViewById(R.id.deviceIcon_1_itemListView);
                    holder.deviceIcon2 = (DeviceIconView) convertView.findViewById(R.id.deviceIcon_2_itemListView);
                    holder.deviceIcon3 = (DeviceIconView) convertView.findViewById(R.id.deviceIcon_3_itemListView);
                    convertView.setTag(holder);
                }

                // All four slots are hidden first, so a recycled row shows no stale devices. For
                // example, with 6 devices, row 2 fills slots 0 and 1 and leaves slots 2 and 3
                // hidden.
                try {
                    holder.deviceIcon0.setVisibility(View.GONE);
                    holder.deviceIcon1.setVisibility(View.GONE);
                    holder.deviceIcon2.setVisibility(View.GONE);
                    holder.deviceIcon3.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    for (int i = 0;i < 4;i++) {
                        // Maps a row and slot to a device index: row 3, slot 1 gives (3 - 1) * 4 +
                        // 1 = 9. The check below fills the slot only when `size > 9`.
                        int currentIndex = (indexRow - 1) * 4 + i;
                        if (moduleInfoList.size() >= currentIndex + 1) {
                            currentModuleInfo = null;
                            currentModuleInfo = moduleInfoList.get(currentIndex);

                            DeviceIconView deviceIconView = holder.getDeviceIconByIndex(i);
                            // Each visible slot is tagged with its device's MAC address.
                            deviceIconView.setTag(currentModuleInfo.getMacAddress());
                            deviceIconView.setVisibility(View.VISIBLE);
                            ImageUtil.displayDeviceImage(currentModuleInfo.getDeviceIcon(), (RoundedImageView) deviceIconView.findViewById(R.id.iv_iconImg_deviceIcon));
                            ((TextView) deviceIconView.findViewById(R.id.tv_name_deviceIcon)).setText(currentModuleInfo.getDeviceName());
                            ((TextView) deviceIconView.findViewById(R.id.tv_maxAddr_deviceIcon)).setText(currentModuleInfo.getMacAddress());
                            // The icon's offline marker follows the device's state value.
                            deviceIconView.setIconOfflineVisibility(currentModuleInfo.getState());
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The partly filled row is dropped. Because the notice lacks the device-row
                    // id, the next bind of this position inflates a new row.
                    convertView = (LinearLayout) mInflater.inflate(R.layout.llayout_loaderror_notices, null);
                }
            }
        }

        return convertView;
    }


    private class DeviceRowHolder{

        public DeviceIconView deviceIcon0;
        public DeviceIconView deviceIcon1;
        public DeviceIconView deviceIcon2;
        public DeviceIconView deviceIcon3;

        /**
         * Slots 0–3 map to the four icons. Any other index falls back to `deviceIcon0`, but
         * `getView` only passes 0–3.
         */
        public DeviceIconView getDeviceIconByIndex(int index){
            switch (index){
                case 0:
                    return deviceIcon0;
                case 1:
                    return deviceIcon1;
                case 2:
                    return deviceIcon2;
                case 3:
                    return deviceIcon3;
            }
            return deviceIcon0;
        }

    }

}
