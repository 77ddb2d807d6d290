/*
 * Shows the step-by-step progress of a running scene, one row per SceneUnitInfo with device name,
 * status text, status icon, spinner and countdown. The owner pushes a fresh list through
 * SetSceneUnitInfos and must then notify the adapter itself, because that method only replaces the
 * contents. getView reuses rows through a holder stored in the view tag and chooses which widgets
 * are visible from iCurrentStatus.
 */
package com.cymetro.wifiswitch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.entity.SceneUnitInfo;
import com.cymetro.wifiswitch.util.CommonMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * 程序描述 :运行场景显示界面适配器
 */
public class SceneRunningAdapter extends BaseAdapter {

    private Context currentContext = null;
    private LayoutInflater mInflater = null;
    /**
     * SetSceneUnitInfos fills this list element by element, so later adds or removals in the
     * caller's list do not show here until the next call.
     */
    private ArrayList<SceneUnitInfo> sceneUnitInfos = new ArrayList<SceneUnitInfo>();


    @SuppressWarnings("deprecation")
    public SceneRunningAdapter(Context context) {
        currentContext = context;
        mInflater = (LayoutInflater) currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Clears the list, then adds every entry from the argument. It does not call
     * notifyDataSetChanged, so the list view keeps drawing the old rows until the caller does.
     */
    public void SetSceneUnitInfos(List<SceneUnitInfo> sceneUnitInfos) {
        this.sceneUnitInfos.clear();
        this.sceneUnitInfos.addAll(sceneUnitInfos);
    }

    @Override
    public int getCount() {
        return sceneUnitInfos.size();
    }


    @Override
    public Object getItem(int index) {
        // An empty list gives null; once there are entries, an index outside the range throws from
        // ArrayList.get.
        return sceneUnitInfos.size() > 0 ? sceneUnitInfos.get(index) : null;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_scene_running, null);
            holder = new ItemHolder();
            holder.tv_deviceName = (TextView) convertView.findViewById(R.id.tv_deviceName_itemSceneRunning);
            holder.tv_deviceStatus = (TextView) convertView.findViewById(R.id.tv_deviceStatus_itemSceneRunning);
            holder.tv_waitTime = (TextView) convertView.findViewById(R.id.tv_waitTime_itemSceneRunning);
            holder.iv_deviceStatus = (ImageView) convertView.findViewById(R.id.iv_deviceStatus_itemSceneRunning);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.prgBar_itemSceneRunning);
            convertView.setTag(holder);

        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // Every branch below sets the visibility of the countdown, spinner and icon, because a
        // recycled row still shows whatever its previous status left there.
        SceneUnitInfo currentInfo = sceneUnitInfos.get(index);
        holder.tv_deviceName.setText(currentInfo.sDeviceName);

        switch (currentInfo.iCurrentStatus) {
            case SceneUnitInfo.STATUS_PREPARING://即将执行
                holder.tv_waitTime.setVisibility(View.VISIBLE);
                // A negative waitTime blanks the text; otherwise it prints one decimal followed by
                // the second_after string, so 2.46 becomes "2.5" plus that suffix.
                holder.tv_waitTime.setText(currentInfo.waitTime < 0 ? "" : String.format("%.1f%s", currentInfo.waitTime, CommonMethod.getStringByResId(R.string.second_after)));
                holder.tv_deviceStatus.setText(CommonMethod.getStringByResId(R.string.imminent_execution));
                holder.progressBar.setVisibility(View.GONE);
                holder.iv_deviceStatus.setVisibility(View.VISIBLE);
                holder.iv_deviceStatus.setBackgroundResource(R.drawable.scene_device_waiting);
                break;
            // Only the spinner is shown here; the icon is hidden and its old background is left
            // untouched.
            case SceneUnitInfo.STATUS_RUNNING://执行中
                holder.tv_waitTime.setVisibility(View.GONE);
                holder.tv_deviceStatus.setText(CommonMethod.getStringByResId(R.string.executing));
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.iv_deviceStatus.setVisibility(View.GONE);
                break;
            case SceneUnitInfo.STATUS_RUN_SUCCESSED://执行成功
                holder.tv_waitTime.setVisibility(View.GONE);
                holder.tv_deviceStatus.setText(CommonMethod.getStringByResId(R.string.execute_success));
                holder.progressBar.setVisibility(View.GONE);
                holder.iv_deviceStatus.setVisibility(View.VISIBLE);
                holder.iv_deviceStatus.setBackgroundResource(R.drawable.scene_device_success);
                break;
            case SceneUnitInfo.STATUS_RUN_FAIL://执行失败
                holder.tv_waitTime.setVisibility(View.GONE);
                holder.tv_deviceStatus.setText(CommonMethod.getStringByResId(R.string.execute_fail));
                holder.progressBar.setVisibility(View.GONE);
                holder.iv_deviceStatus.setVisibility(View.VISIBLE);
                holder.iv_deviceStatus.setBackgroundResource(R.drawable.scene_device_failed);
                break;
            // Any status value not matched above, including the waiting one, lands here and gets
            // the waiting icon with the waiting text.
            default://等待执行
                holder.tv_waitTime.setVisibility(View.GONE);
                holder.tv_deviceStatus.setText(CommonMethod.getStringByResId(R.string.waiting_execute));
                holder.progressBar.setVisibility(View.GONE);
                holder.iv_deviceStatus.setVisibility(View.VISIBLE);
                holder.iv_deviceStatus.setBackgroundResource(R.drawable.scene_device_waiting);
                break;
        }


        return convertView;
    }


    /**
     * Holds a row's child views so getView calls findViewById only when the row is first inflated.
     */
    private class ItemHolder {
        TextView tv_deviceName = null;//设备名
        TextView tv_deviceStatus = null;//设备执行状态
        TextView tv_waitTime = null;//等待的时间
        ImageView iv_deviceStatus = null;//状态图标
        ProgressBar progressBar = null;
    }

}
