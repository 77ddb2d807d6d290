/*
 * Runs a scene's switch commands in order and shows their progress in a bottom popup. A Timer
 * thread counts down each unit's wait and posts messages to a Handler on the creating thread,
 * which updates statuses, sends the switch command and moves to the next unit. Device replies and
 * send failures arrive through onEventMainThread and are matched to units by MAC. The fields
 * currentUnitInfo, currenUnitInfoIndex, isFinished and isCancel are shared by the timer, the
 * handler and the event callbacks. Running starts inside the constructor, so SetBtmPopupWindow
 * must follow straight away for the stop paths to close the popup.
 */
package com.cymetro.wifiswitch.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.activity.MainActivity;
import com.cymetro.wifiswitch.adapter.SceneRunningAdapter;
import com.cymetro.wifiswitch.entity.DeviceInfo;
import com.cymetro.wifiswitch.entity.SceneInfo;
import com.cymetro.wifiswitch.entity.SceneUnitInfo;
import com.cymetro.wifiswitch.event.EventAmanager;
import com.cymetro.wifiswitch.event.EventMainThreadListener;
import com.cymetro.wifiswitch.event.EventMsg;
import com.cymetro.wifiswitch.helper.DeviceHelper;
import com.cymetro.wifiswitch.helper.SceneUnitHelper;
import com.cymetro.wifiswitch.sqlite.TableModule;
import com.cymetro.wifiswitch.util.DialogUtil;
import com.cymetro.wifiswitch.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a scene's units one after another from a 500 ms timer and shows each unit's progress.
 * Statuses set here are STATUS_PREPARING (counting down the wait), STATUS_RUNNING (command sent),
 * STATUS_RUN_SUCCESSED (device reported the target state) and STATUS_RUN_FAIL (send failed). The
 * view registers for events in the constructor and unregisters on detach.
 */
public class SceneRunningBtmPopView extends LinearLayout implements EventMainThreadListener {
    private BottomPopupWindow btmPopView;
    private Handler handler = null;
    /**
     * The five message names below are used only through their hashCode as msg.what, so each
     * string must hash to a different value.
     */
    private String POST_TO_UPDATE_DEVICE_WAIT_TIME = "POST_TO_UPDATE_DEVICE_WAIT_TIME";
    private String POST_TO_SET_DEVICE_RUNNING = "POST_TO_SET_DEVICE_RUNNING";
    private String POST_TO_STOP_SCENE_RUNNING = "POST_TO_STOP_SCENE_RUNNING";
    private String POST_TO_SHOW_WARNING = "POST_TO_SHOW_WARNING";
    private String POST_TO_UPDATE_LISTVIEW_DATA = "POST_TO_UPDATE_LISTVIEW_DATA";
    private boolean isFinished = false;
    private boolean isCancel = false;
    private SceneInfo mSceneInfo = null;
    private int currenUnitInfoIndex = 0;
    private SceneUnitInfo currentUnitInfo = null;
    private List<SceneUnitInfo> sceneUnitInfos = new ArrayList<SceneUnitInfo>();
    private List<String> sceneUnitMacInfos = new ArrayList<String>();

    private TextView tv_title;
    private TextView tv_warning;
    private ListView lv_taskList;
    private SceneRunningAdapter sceneRunningAdapter;

    public SceneRunningBtmPopView(Context context, SceneInfo sceneInfo) {
        this(context, null, sceneInfo);
    }

    @SuppressLint("HandlerLeak")
    public SceneRunningBtmPopView(Context context, AttributeSet attrs, SceneInfo sceneInfo) {
        super(context, attrs);
        EventAmanager.register(this);
        mSceneInfo = sceneInfo;
        LayoutInflater.from(getContext()).inflate(R.layout.layout_scene_running, SceneRunningBtmPopView.this, true);
        // A Handler made with no Looper argument binds to the constructing thread's looper, so the
        // view must be built on a thread with a looper, normally the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == POST_TO_UPDATE_DEVICE_WAIT_TIME.hashCode()) {
                    // Set again on every countdown tick, so the list keeps showing the unit as
                    // preparing while its wait runs down.
                    currentUnitInfo.iCurrentStatus = SceneUnitInfo.STATUS_PREPARING;
                    handler.sendEmptyMessage(POST_TO_UPDATE_LISTVIEW_DATA.hashCode());
                } else if (msg.what == POST_TO_SET_DEVICE_RUNNING.hashCode()) {
                    // The timer has already marked the unit RUNNING. Setting it again here keeps
                    // the status and the list refresh on this thread.
                    currentUnitInfo.iCurrentStatus = SceneUnitInfo.STATUS_RUNNING;
                    handler.sendEmptyMessage(POST_TO_UPDATE_LISTVIEW_DATA.hashCode());

                    //Send run device command
                    DeviceInfo deviceInfo = TableModule.getInstance().Query(currentUnitInfo.sDeviceMaxAddr);
                    // A device missing from the local table cannot be switched. onSendDataFailed
                    // marks the first unit with that MAC as failed, which is this unit unless an
                    // earlier unit uses the same device.
                    if (deviceInfo == null) {
                        ToastUtils.show(context, R.string.errCode_mang_module_not_exist);
                        onSendDataFailed(currentUnitInfo.sDeviceMaxAddr, null);
                    } else {
                        DeviceHelper.getInstance().setSwitch(currentUnitInfo.sDeviceMaxAddr, currentUnitInfo.isToOpen);
                    }

                    // Moves on right after sending, without waiting for the device's reply. The
                    // next tick then starts the next unit's countdown. If a stop was requested
                    // meanwhile, the run ends instead.
                    if (isFinished)
                        handler.sendEmptyMessage(POST_TO_STOP_SCENE_RUNNING.hashCode());
                    else
                        TurnToNextSceneUnitInfo();
                } else if (msg.what == POST_TO_STOP_SCENE_RUNNING.hashCode()) {
                    isFinished = true;
                    // A cancelled Timer cannot be rescheduled, so this view can run its scene only
                    // once.
                    countDownTimer.cancel();
                    // While a command is in flight, the popup stays open and the user is warned.
                    // Otherwise the popup closes only when isCancel is set. When the list runs out
                    // on its own, isCancel stays false, the popup stays open, and the cancel
                    // button then closes it because isFinished is true.
                    if (currentUnitInfo != null && currentUnitInfo.iCurrentStatus == SceneUnitInfo.STATUS_RUNNING) {//Current unit is still running
                        handler.sendEmptyMessage(POST_TO_SHOW_WARNING.hashCode());
                    } else {
                        if (btmPopView != null && isCancel) {
                            btmPopView.dismiss();
                        }
                    }
                } else if (msg.what == POST_TO_UPDATE_LISTVIEW_DATA.hashCode()) {
                    sceneRunningAdapter.notifyDataSetChanged();
                } else if (msg.what == POST_TO_SHOW_WARNING.hashCode()) {
                    ToastUtils.show(getContext(), R.string.remind_scene_will_be_cancel_plesWait);
                }

                super.handleMessage(msg);
            }
        };

        tv_title = (TextView) findViewById(R.id.tv_scene_running_title);
        tv_title.setText(String.format(getResources().getString(R.string.scene_executing), mSceneInfo.getSceneName()));

        tv_warning = (TextView) findViewById(R.id.tv_warning_sceneRunning);
        lv_taskList = (ListView) findViewById(R.id.lv_taskList_sceneRunning);
        // sceneUnitMacInfos is filled to match sceneUnitInfos index for index. The reply and
        // failure handlers rely on that to map a MAC to its unit.
        sceneUnitInfos = SceneUnitHelper.getInstance().GetSceneUnitInfoList(mSceneInfo.getDeviceWrap());
        for (SceneUnitInfo unitInfo : sceneUnitInfos) {
            sceneUnitMacInfos.add(unitInfo.sDeviceMaxAddr);
        }

        if (sceneUnitInfos.size() == 0)
            tv_warning.setVisibility(View.VISIBLE);
        else
            tv_warning.setVisibility(View.GONE);

        sceneRunningAdapter = new SceneRunningAdapter(getContext());
        sceneRunningAdapter.SetSceneUnitInfos(sceneUnitInfos);
        lv_taskList.setAdapter(sceneRunningAdapter);

        TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel_sceneRunning);
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // While the scene is still running, cancelling needs confirmation. Once it has
                // finished, the button just closes the popup.
                if (!isFinished)
                    CheckIfRealWantToCancel();
                else {
                    if (btmPopView != null)
                        btmPopView.dismiss();
                }
            }
        });

        // An empty scene is marked finished and no timer task is ever scheduled.
        if (sceneUnitInfos.size() == 0)//Nothing to run
            isFinished = true;
        else
            StartToRunning();
    }

    public boolean isFinished() {
        return isFinished;
    }

    public void SetBtmPopupWindow(BottomPopupWindow btmPopupWindow) {
        this.btmPopView = btmPopupWindow;
    }

    /**
     * Casts the context to MainActivity, so this view must be created with a MainActivity context.
     */
    public void CheckIfRealWantToCancel() {
        AlertDialog alertDialog = DialogUtil.builderSimpleDialog((MainActivity) getContext(), getContext().getString(R.string.remind),
                getContext().getString(R.string.scene_was_running_realy_to_stop), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // isCancel is set before the stop message, so the stop handler closes
                            // the popup unless a unit is still running.
                            isCancel = true;
                            handler.sendEmptyMessage(POST_TO_STOP_SCENE_RUNNING.hashCode());
                        }

                        dialog.dismiss();
                    }
                }, new String[]{getContext().getString(R.string.sure), getContext().getString(R.string.cancel)});
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * currenUnitInfoIndex always points at the next unit to take. With 3 units it hands out
     * indices 0, 1 and 2, leaving the index at 3, and the next call yields null, which the timer
     * treats as the end.
     */
    private void TurnToNextSceneUnitInfo() {
        if (currenUnitInfoIndex < sceneUnitInfos.size())
            currentUnitInfo = sceneUnitInfos.get(currenUnitInfoIndex++);
        else
            currentUnitInfo = null;
    }

    private void StartToRunning() {
        // The period matches the 0.5 decrement below. A unit with waitTime 2.0 spends four ticks
        // preparing (1.5, 1.0, 0.5, 0.0), and its command is posted on the fifth tick, about 2 s
        // after its countdown starts.
        int Period = 500;//ms
        TurnToNextSceneUnitInfo();
        // The task runs on the Timer's own thread, so it changes no views itself and only posts
        // messages to the handler.
        countDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Read once: the UI thread may move the field on, or clear it, during this tick.
                SceneUnitInfo currentUnitInfo = SceneRunningBtmPopView.this.currentUnitInfo;
                if (currentUnitInfo != null && currenUnitInfoIndex <= sceneUnitInfos.size()) {
                    if (currentUnitInfo.waitTime > 0) {
                        currentUnitInfo.waitTime -= 0.5f;// each tick is half a second
                        handler.sendEmptyMessage(POST_TO_UPDATE_DEVICE_WAIT_TIME.hashCode());
                    } else if (currentUnitInfo.iCurrentStatus != SceneUnitInfo.STATUS_RUNNING) {
                        currentUnitInfo.iCurrentStatus = SceneUnitInfo.STATUS_RUNNING;// a late handler must not get the unit twice
                        handler.sendEmptyMessage(POST_TO_SET_DEVICE_RUNNING.hashCode());
                    }
                } else {
                    // A stop message can be posted on several ticks before the handler's cancel
                    // stops the timer.
                    handler.sendEmptyMessage(POST_TO_STOP_SCENE_RUNNING.hashCode());
                }
            }
        }, 0, Period);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the ticks and event delivery once the view leaves the window, so nothing more is
        // posted for it.
        countDownTimer.cancel();
        EventAmanager.unRegister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Field initializers run before the constructor body, so the timer exists when StartToRunning
     * schedules on it.
     */
    Timer countDownTimer = new Timer();

    /**
     * Finds the first unit with this MAC that has not yet succeeded and marks it successful if bit
     * sGPIOOpenStatus of data[5] matches isToOpen. Either way the search ends there. Units that
     * already succeeded are skipped, so for units A, B, A a second matching reply from A goes to
     * index 2.
     */
    public void onRevDeviceData(String mac, byte[] data) {
        for (int i = 0; i < sceneUnitMacInfos.size(); i++) {
            if (sceneUnitMacInfos.get(i).equals(mac)) {
                SceneUnitInfo sceneUnitInfo = sceneUnitInfos.get(i);
                if (sceneUnitInfo.iCurrentStatus != SceneUnitInfo.STATUS_RUN_SUCCESSED) {
                    boolean iStatus = (data[5] & DeviceHelper.sGPIOOpenStatus) > 0 ? true : false;
                    if (iStatus == sceneUnitInfo.isToOpen) {//Equipment status Correctly updated
                        sceneUnitInfo.iCurrentStatus = SceneUnitInfo.STATUS_RUN_SUCCESSED;
                        sceneRunningAdapter.notifyDataSetChanged();
                    }
                    return;
                } else {
                    // A reply whose MAC matches only units that have all succeeded, the last of
                    // them being the final unit, ends the run and closes the popup.
                    if (i + 1 == sceneUnitMacInfos.size()) {//Stop when received final device data
                        isCancel = true;
                        handler.sendEmptyMessage(POST_TO_STOP_SCENE_RUNNING.hashCode());
                    }
                }
            }
        }
    }

    /**
     * Marks the first unit with this MAC as failed, whatever its current status.
     */
    public void onSendDataFailed(String mac, byte[] data) {
        for (int i = 0; i < sceneUnitMacInfos.size(); i++) {
            if (sceneUnitMacInfos.get(i).equals(mac)) {
                SceneUnitInfo sceneUnitInfo = sceneUnitInfos.get(i);
                sceneUnitInfo.iCurrentStatus = SceneUnitInfo.STATUS_RUN_FAIL;
                sceneRunningAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void onEventMainThread(EventMsg event) {
        // Event 120 goes to the reply handler and event 121 to the failure handler. Each carries
        // the MAC and a byte array in an Object array, and only switch-control frames, where byte
        // 4 equals SWITCH_CTRL_CMD, are passed on.
        if (event.what == 120) {

            Object[] obj = (Object[]) event.obj;
            String mac = (String) obj[0];
            byte[] info = (byte[]) obj[1];
            if (info[4] == DeviceHelper.SWITCH_CTRL_CMD) {
                onRevDeviceData(mac, info);
            }

        } else if (event.what == 121) {

            Object[] obj = (Object[]) event.obj;
            String mac = (String) obj[0];
            byte[] info = (byte[]) obj[1];
            if (info[4] == DeviceHelper.SWITCH_CTRL_CMD) {
                onSendDataFailed(mac, info);
            }

        }
    }
}
