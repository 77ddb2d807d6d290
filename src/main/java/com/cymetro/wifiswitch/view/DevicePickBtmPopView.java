/*
 * Bottom-sheet content that lists every stored device with a selection flag and sends the chosen
 * devices to the hosting SceneEditingActivity. The constructor reads all modules from TableModule
 * and wraps each one as a SceneUnitInfo numbered by its list position. It hands that list to
 * DevicePickAdapter, which keeps the selection state. OK reads the selections back from the
 * adapter and either inserts them or replaces the unit at the focus index, depending on the mode
 * fixed at construction. The enclosing window is supplied later through SetBtmPopupWindow.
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
import com.cymetro.wifiswitch.activity.SceneEditingActivity;
import com.cymetro.wifiswitch.adapter.DevicePickAdapter;
import com.cymetro.wifiswitch.entity.DeviceInfo;
import com.cymetro.wifiswitch.entity.SceneUnitInfo;
import com.cymetro.wifiswitch.sqlite.TableModule;

import java.util.ArrayList;

public class DevicePickBtmPopView extends LinearLayout{

    private BottomPopupWindow btmPopView;//底部弹出窗口界面

    /**
     * Set once in the constructor; true routes the selection to AddSceneUnit, false to
     * ReplaceSceneUnit.
     */
    private boolean isAdd = true; // 添加模式

    private TextView tv_warning;
    private ListView lv_deviceList;

    private DevicePickAdapter devicePickAdapter = null;

    /**
     * Position in the scene's unit list, passed unchanged to the activity by OK.
     */
    private int iFocusIndex = -1; // 焦点 索引

    public DevicePickBtmPopView(Context context, AttributeSet attrs, int focusIndex, boolean isadd) {
        super(context, attrs);
        iFocusIndex = focusIndex;
        isAdd = isadd;

        LayoutInflater.from(getContext()).inflate(R.layout.llayout_device_pick, this, true);
        tv_warning = ((TextView) findViewById(R.id.tv_warning_devicePick));
        lv_deviceList = ((ListView) findViewById(R.id.lv_deviceList_devicePick));

        ArrayList<DeviceInfo> localModuleList = TableModule.getInstance().QueryAll();
        // With no stored modules the list stays empty and the warning text is shown in its place.
        if (localModuleList.size() == 0){
            tv_warning.setVisibility(View.VISIBLE);
        }
        else{
            tv_warning.setVisibility(View.GONE);
        }

        ArrayList<SceneUnitInfo> sceneUnitInfoList = new ArrayList<>();
        for (int i = 0; i < localModuleList.size(); i ++){
            SceneUnitInfo info = new SceneUnitInfo();
            // iNo is the row's position in the query result, so three modules get 0, 1 and 2.
            info.iNo = i;
            info.sDeviceMaxAddr = localModuleList.get(i).getMacAddress();
            info.sDeviceName = localModuleList.get(i).getDeviceName();
            sceneUnitInfoList.add(info);
        }

       devicePickAdapter = new DevicePickAdapter(getContext());
       devicePickAdapter.SetItemList(sceneUnitInfoList);
       lv_deviceList.setAdapter(devicePickAdapter);

        ((TextView) findViewById(R.id.tv_cancel_devicePick)).setOnClickListener(new OnClickListener() {  // 取消
            @Override
            public void onClick(View v) {
                if (btmPopView != null){
                    btmPopView.dismiss();
                }
            }
        });
        ((TextView) findViewById(R.id.tv_ok_devicePick)).setOnClickListener(new OnClickListener() {  // 确定
            @Override
            public void onClick(View v) {
                // The window is closed first, so it goes away even when OK finds nothing selected
                // and returns early.
                if (btmPopView != null){
                    btmPopView.dismiss();
                }
                OK(isAdd);
            }
        });


    }

    public DevicePickBtmPopView(Context context, int focusIndex, boolean isadd) {
        this(context, null, focusIndex, isadd);
    }

    public void SetBtmPopupWindow(BottomPopupWindow btmPopupWindow){
        btmPopView = btmPopupWindow;
    }

    private  void OK(boolean isadd){
        // The adapter keeps the isSelected flags, so the selections are read from the list it
        // returns.
        ArrayList<SceneUnitInfo> sceneUnitInfoList = devicePickAdapter.getItemList();
        ArrayList<SceneUnitInfo> addInfoList = new ArrayList<>();
        for (int i = 0; i < sceneUnitInfoList.size(); i ++){
            if (sceneUnitInfoList.get(i).isSelected){
                addInfoList.add(sceneUnitInfoList.get(i));
            }
        }
        // With nothing selected the activity is not called at all, so an empty pick never replaces
        // the focused unit.
        if (addInfoList.size() == 0) return;
        // The context must be a SceneEditingActivity. For example, with two devices ticked and
        // iFocusIndex 3, both are passed together to AddSceneUnit or ReplaceSceneUnit at index 3.
        if (isadd){
            ((SceneEditingActivity)getContext()).AddSceneUnit(iFocusIndex, addInfoList);
        }else{
            ((SceneEditingActivity)getContext()).ReplaceSceneUnit(iFocusIndex, addInfoList);
        }
    }
}
