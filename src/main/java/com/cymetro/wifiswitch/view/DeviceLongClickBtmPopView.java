/*
 * Bottom-sheet content shown on a long press of a device, holding that device's identifier. Edit
 * opens DeviceEditingActivity with the identifier under the "sMaxAddr" extra. Delete hands the
 * identifier to the hosting MainActivity's IfDeleteModule, and Cancel only closes the sheet. The
 * holding window is passed in through SetBtmPopupWindow after construction, and each button closes
 * it after its action. If no window was set, the actions still run but nothing is closed.
 */
package com.cymetro.wifiswitch.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.activity.DeviceEditingActivity;
import com.cymetro.wifiswitch.activity.MainActivity;

public class DeviceLongClickBtmPopView extends LinearLayout{

    private BottomPopupWindow btmPopView;//底部弹出窗口界面

    private String currentMaxAddr = ""; // 当前 设备的 识别号

    public DeviceLongClickBtmPopView(Context context, AttributeSet attrs, String sMaxAddr) {
        super(context, attrs);
        currentMaxAddr = sMaxAddr;

        // Inflating with attachToRoot true makes this view the parent of the layout, so the
        // findViewById calls below find the three buttons among its own children.
        LayoutInflater.from(getContext()).inflate(R.layout.llayout_device_longclick, this, true);

        ((TextView) findViewById(R.id.tv_edting_deviceLongClick)).setOnClickListener(new OnClickListener() {  // 编辑
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DeviceEditingActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("sMaxAddr", currentMaxAddr);
                intent.putExtras(mBundle);
                // The window is dismissed right after the activity is started, so the sheet is
                // already gone when the user comes back.
                getContext().startActivity(intent);
                if (btmPopView != null) {
                    btmPopView.dismiss();
                }
            }
        });
        ((TextView) findViewById(R.id.tv_delete_deviceLongClick)).setOnClickListener(new OnClickListener() {  //  删除
            // The cast needs this view to be built with a MainActivity as its context; any other
            // context throws ClassCastException on this click.
            @Override
            public void onClick(View v) {

                ((MainActivity)getContext()).IfDeleteModule(currentMaxAddr); // 点击移除
                if (btmPopView != null){
                    btmPopView.dismiss();
                }
            }
        });
        ((TextView) findViewById(R.id.tv_cancel_deviceLongClick)).setOnClickListener(new OnClickListener() {  //  取消
            @Override
            public void onClick(View v) {
                if (btmPopView != null){
                    btmPopView.dismiss();
                }
            }
        });

    }

    public DeviceLongClickBtmPopView(Context context, String sMaxAddr) {
        this(context, null, sMaxAddr);
    }

    /**
     * Must be called before the user can tap a button, otherwise every button leaves the sheet
     * open.
     */
    public void SetBtmPopupWindow(BottomPopupWindow btmPopupWindow){
        btmPopView = btmPopupWindow;
    }
}
