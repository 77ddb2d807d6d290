/*
 * Tile for one device in the main list, keyed by the address text in tv_deviceMaxAddr. A tap opens
 * DeviceCtrlActivity for that address when MainActivity.deviceMap knows it, and a long press opens
 * a bottom popup of device actions. setIconOfflineVisibility drives a status label, and for the
 * connecting state starts a self-reposting runnable on the handler that cycles the label through
 * the first three connect_array strings. The touch override keeps the surrounding
 * PullToRefreshListView from taking over gestures that start on the tile.
 */
package com.cymetro.wifiswitch.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymetro.wifiswitch.MyApplication;
import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.activity.DeviceCtrlActivity;
import com.cymetro.wifiswitch.activity.MainActivity;
import com.cymetro.wifiswitch.entity.DeviceInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class DeviceIconView extends RelativeLayout {
    private TextView tv_deviceMaxAddr;
    private TextView tv_status_deviceIcon;
    private String[] connectArray;

    /**
     * Ticks since the cycle started; reset to 0 after the third text and by
     * setIconOfflineVisibility.
     */
    private int count = 0;
    private final int TIME_ANIM = 50;
    private Handler handler = new Handler();
    /**
     * Each run is one 50 ms tick: at 20 ticks (about 1 s) the first string shows, at 40 the second
     * and at 60 the third, then count returns to 0. connect_array therefore needs at least three
     * entries, and the cycle repeats every 3 s.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            count++;
            switch (count){
                case 20:
                    tv_status_deviceIcon.setText(connectArray[0]);
                    break;
                case 40:
                    tv_status_deviceIcon.setText(connectArray[1]);
                    break;
                case 60:
                    tv_status_deviceIcon.setText(connectArray[2]);
                    count = 0;
                    break;
            }
            // Reposts itself until setIconOfflineVisibility or detaching the tile removes it.
            handler.postDelayed(runnable, TIME_ANIM);
        }
    };


    public DeviceIconView(Context context){
        this(context, null);
    }

    public DeviceIconView(Context context, AttributeSet attrs){
        super(context, attrs);

        handler = new Handler();
        connectArray = context.getResources().getStringArray(R.array.connect_array);

        LayoutInflater.from(getContext()).inflate(R.layout.rlayout_deviceicon, this, true);
        tv_deviceMaxAddr = (TextView) findViewById(R.id.tv_maxAddr_deviceIcon);
        tv_status_deviceIcon = (TextView) findViewById(R.id.tv_status_deviceIcon);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String macAddr = tv_deviceMaxAddr.getText().toString();
                // An address not in deviceMap, such as an empty label, makes the tap do nothing.
                if (MainActivity.deviceMap.get(macAddr) == null){
                    return;
                }

                Intent deviceCtrlIntent = new Intent(getContext(), DeviceCtrlActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("macAddr", macAddr);
                deviceCtrlIntent.putExtras(bundle);
                getContext().startActivity(deviceCtrlIntent);
            }
        });

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String sMaxAddr = tv_deviceMaxAddr.getText().toString();

                DeviceLongClickBtmPopView deviceLongClickBtmPopView = new DeviceLongClickBtmPopView(getContext(), sMaxAddr);
                BottomPopupWindow bottomPopupWindow = new BottomPopupWindow(deviceLongClickBtmPopView);
                deviceLongClickBtmPopView.SetBtmPopupWindow(bottomPopupWindow);
                // 向上查找 activity_main 作为弹窗的锚点
                View view = v;
                // Climbing stops at activity_main or at a view without a parent. If the search
                // reaches the window's root, that root's parent is not a View, so the cast throws
                // and the pressed tile itself becomes the anchor.
                try{
                    while (view.getParent() != null && view.getId() != R.id.activity_main){
                        view = (View) view.getParent();
                    }
                }catch (Exception e){
                    view = v;
                }

                bottomPopupWindow.Show(view);

                // Returning true consumes the long press so the click listener does not also fire.
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Requires the context to be MainActivity. Each child row that is a ViewGroup is asked to
        // disallow interception, a request that also travels up to its parents, so the list does
        // not take the gesture before it is passed on.
        PullToRefreshListView pullToRefreshListView = ((MainActivity)getContext()).getPullToRefreshListView();
        for (int i=0;i<pullToRefreshListView.getChildCount();i++){
            if(pullToRefreshListView.getChildAt(i) instanceof ViewGroup){
                ((ViewGroup)pullToRefreshListView.getChildAt(i)).requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the reposting runnable so it no longer runs after the tile leaves the window.
        handler.removeCallbacks(runnable);
        super.onDetachedFromWindow();
    }

    /**
     * Any call first stops the animation. Offline and not-connected show the offline text and
     * online hides it. Connecting shows the offline text and restarts the cycle from 0, so the
     * first change comes after about 1 s. Other values only stop the animation.
     */
    public void setIconOfflineVisibility(int state){
        // Removing first keeps at most one tick chain queued, so repeated connecting calls do not
        // speed up the cycle.
        handler.removeCallbacks(runnable);
        switch (state){
            case DeviceInfo.DEVICE_OFFLINE:
                tv_status_deviceIcon.setVisibility(View.VISIBLE);
                tv_status_deviceIcon.setText(MyApplication.application.getString(R.string.offLine));
                break;
            case DeviceInfo.DEVICE_ONLINE:
                tv_status_deviceIcon.setVisibility(View.GONE);
                break;
            case DeviceInfo.DEVICE_NOT_CONNECT:
                tv_status_deviceIcon.setVisibility(View.VISIBLE);
                tv_status_deviceIcon.setText(MyApplication.application.getString(R.string.offLine));
                break;
            case DeviceInfo.DEVICE_CONNECTING:
                tv_status_deviceIcon.setVisibility(View.VISIBLE);
                tv_status_deviceIcon.setText(MyApplication.application.getString(R.string.offLine));
                count = 0;
                handler.postDelayed(runnable, TIME_ANIM);
                break;
        }
    }
}
