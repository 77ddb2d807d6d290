/*
 * Runs the app's main screen: a pull-to-refresh list of scenes and devices, a left menu fragment
 * and a right device-list fragment, a popup "add" menu, and the device connection agent. Data
 * moves as numbered events through EventAmanager: cloud replies and device callbacks update the
 * database or deviceMap on the background listener, which posts lists and state changes back to
 * onEventMainThread for the adapter and fragments. The static deviceMap, initMacs and isPause are
 * shared by the main thread, the background event listener and a Timer thread that polls device
 * data every two seconds. onCreate must set up views and fragments before it posts the load events
 * that fill them.
 */
package com.cymetro.wifiswitch.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cymetro.wifiswitch.MyApplication;
import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.adapter.ListViewOfMainAdapter;
import com.cymetro.wifiswitch.common.BaseFragmentActivity;
import com.cymetro.wifiswitch.entity.AppUpgradeInfo;
import com.cymetro.wifiswitch.entity.DeviceInfo;
import com.cymetro.wifiswitch.entity.SceneInfo;
import com.cymetro.wifiswitch.entity.UserInfo;
import com.cymetro.wifiswitch.event.EventAmanager;
import com.cymetro.wifiswitch.event.EventBackgroundListener;
import com.cymetro.wifiswitch.event.EventMainThreadListener;
import com.cymetro.wifiswitch.event.EventMsg;
import com.cymetro.wifiswitch.fragment.DeviceListFragment;
import com.cymetro.wifiswitch.fragment.MainMenuFragment;
import com.cymetro.wifiswitch.helper.DeviceHelper;
import com.cymetro.wifiswitch.helper.SharedPreferHelper;
import com.cymetro.wifiswitch.http.HessianProxy;
import com.cymetro.wifiswitch.service.ApkDownService;
import com.cymetro.wifiswitch.sqlite.DBHelper;
import com.cymetro.wifiswitch.sqlite.TableModule;
import com.cymetro.wifiswitch.sqlite.TableScene;
import com.cymetro.wifiswitch.sqlite.TableUser;
import com.cymetro.wifiswitch.util.DialogUtil;
import com.cymetro.wifiswitch.util.JsonParseUtils;
import com.cymetro.wifiswitch.util.ToastUtils;
import com.cymetro.wifiswitch.util.UpdateUtils;
import com.cymetro.wifiswitch.util.VersionUtils;
import com.cymetro.wifiswitch.weather.WeatherHelper;
import com.cymetro.wifiswitch.weather.WeatherInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.slidingmenu.lib.SlidingMenu;

import io.xlink.wifi.sdk.XlinkAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements EventMainThreadListener, EventBackgroundListener {

    public static int SCENE_INDEX = 0;
    public static boolean SCENE_NEW_FLAG = false;

    /**
     * Comma-separated MACs of devices that completed initialization (event 106 appends "mac,");
     * removal replaces "mac," with "", so every entry must keep its trailing comma.
     */
    public static String initMacs = "";
    public static AppUpgradeInfo upgradeInfo;

    /**
     * 以设备的mac地址为key、对应的DeviceInfo对象为value的Map对象
     */
    public static Map<String, DeviceInfo> deviceMap = new ConcurrentHashMap<String, DeviceInfo>();
    /**
     * Static so the Timer thread and the upgrade check can read whether the screen is in the
     * foreground; set in onPause, cleared in onResume.
     */
    public static boolean isPause = false;
    /**
     * Polling interval in milliseconds for the immediate-data timer; the first run is immediate
     * (delay 0).
     */
    private static final int PERIOD_GET_IMMEDIATE_DATA = 2000;

    private SlidingMenu slidingMenu = null;
    private PopupWindow popupWindow;

    private ListViewOfMainAdapter lvAdapter;

    private final String APP_UPGRADE_REMIND = "APP_UPGRADE_REMIND";

    private PullToRefreshListView pListView;

    /**
     * isTouchRefresh and countComplete pair up in isComplete: a cloud refresh sets the flag and
     * zeroes the count, and two completion reports end the pull-to-refresh animation.
     */
    private boolean isTouchRefresh = false;
    private int countComplete = 0;
    /**
     * Set by event 108 and cleared by event 109; while true the polling timer skips its work, just
     * as it does while isPause is true.
     */
    private boolean isThreadPause = false;

    private MainMenuFragment mainMenuFragment;
    private DeviceListFragment deviceListFragment;

    /**
     * Timestamps and flag for the press-back-twice-to-exit logic in onBackPressed.
     */
    long fristPressTime = 0L;
    long secondPressTime = 0L;
    boolean isDoublepress = false;

    public PullToRefreshListView getPullToRefreshListView() {
        return pListView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Order matters: views, sliding menu fragments and the popup must exist before the load
        // events below post lists to lvAdapter and the fragments.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainctrl);

        InitSlidingMenu();
        InitMainCtrlView();
        InitPopupMenu();

        UpdateUtils.getAppUpgradeInfo(this);
        // 1 检索数据库中的内容获取全局变量
        if (MyApplication.getCurrentUserId() == null || MyApplication.getCurrentUserId().equals("")) {
            // 从SharedPreferences中取数据
            String[] temps = SharedPreferHelper.getInstance().GetUserLoginInfo();
            // When no user id is in memory, the login info from SharedPreferences is used; its
            // first element is the key for the user table, and a null row would fail on getUserId.
            UserInfo userInfo = TableUser.getInstance().Query(temps[0]);
            MyApplication.setGlobalUserInfo(userInfo);
            MyApplication.setUserId(userInfo.getUserId());
        }

        // 2 发送读取数据库的事件
        EventAmanager.post(101, null);
        // 101 makes the background listener read scenes from TableScene and post 100; 104 reads
        // modules from TableModule, merges them into deviceMap and posts 103, so both lists first
        // appear from local data.
        EventAmanager.post(104, null);

        // 3 初始化设备检索
        InitPeriodGetImmediateData();
        // The local agent is started only when not already connected, and the cloud login below
        // only when the outer-net link is down and an appId exists; Integer.valueOf needs appId to
        // be a decimal number or it throws.
        if (!XlinkAgent.getInstance().isConnectedLocal())
            XlinkAgent.getInstance().start();

        if (!XlinkAgent.getInstance().isConnectedOuterNet()) {
            UserInfo userInfo = MyApplication.getGlobalUserInfo();
            if (!TextUtils.isEmpty(userInfo.getAppId()))
                XlinkAgent.getInstance().login(Integer.valueOf(userInfo.getAppId()), userInfo.getAppKey());
        }
        XlinkAgent.debug(false);
        // 4 将列表刷新一下
        baseHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted through the handler so it runs after onCreate returns and the list is
                // laid out; it puts the list into its refreshing state.
                pListView.setRefreshing();
            }
        });
    }

    @Override
    protected void onResume() {
        isPause = false;
        // Weather is requested only while the menu fragment has no weather info yet; results come
        // back as event 132.
        if (mainMenuFragment.getInfo() == null) {
            getWeather();
        }
        super.onResume();
    }

    // 获取天气，每3小时重新获取一次
    private void getWeather() {
        WeatherHelper.getInstance().initLocation();
        // Re-schedules itself every 1000*60*60*3 = 10,800,000 ms (three hours), and each run
        // starts a new location-based weather lookup.
        baseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getWeather();
            }
        }, 1000 * 60 * 60 * 3);
    }

    @Override
    protected void onPause() {
        Log.i("MainActivity", "---onPause()---");
        // Marks the screen paused so the polling timer stops sending requests and the upgrade
        // check posts event 133 instead of showing a dialog.
        isPause = true;
        super.onPause();
    }

    @Override
    protected void OtherHandlerMsgMethod(Message msg) {

        // Message sent from the background upgrade check using the same string hashCode as its
        // what value; refreshes the menu and shows the upgrade reminder on the main thread.
        if (msg.what == APP_UPGRADE_REMIND.hashCode()) {
            mainMenuFragment.NotifyMenuListDataSetChanged();
            UpdateUtils.remindToUpgrade(MainActivity.this);
        }

        super.OtherHandlerMsgMethod(msg);
    }

    /**
     * 设置界面
     */
    private void InitMainCtrlView() {
        // 设置标题
        SetTopBarTitle(getString(R.string.mainActivity_title));

        // 设置左按钮
        SetTopBarLeftIcon(R.drawable.main_icon_menu);
        SetTopBarLeftClick(new ITopBarLeftClick() {
            @Override
            public void onClick() {
                if (slidingMenu != null) {
                    slidingMenu.showMenu();
                }
            }
        });

        // 设置右按钮
        SetTopBarRightIcon(R.drawable.main_icon_add);
        SetTopBarRightClick(new ITopBarRightClick() {
            @Override
            public void onClick() {
                // Horizontal offset for the popup: density is truncated to int before multiplying,
                // so with width 1080 and density 3.0 the offset is 1080 - 60 = 1020, while density
                // 1.5 gives only width - 20.
                int xOfel = MyApplication.getScreenWidth() - ((int) MyApplication.getScreenDensity()) * 20;
                popupWindow.showAsDropDown(findViewById(R.id.topCtrlBar), xOfel, 0);

                // 主界面透明度变化
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.4f);
                // Dims the main layout to 40% opacity over 400 ms and keeps it dimmed (fillAfter)
                // until the popup's dismiss listener fades it back.
                alphaAnimation.setDuration(400);
                alphaAnimation.setFillBefore(false);
                alphaAnimation.setFillAfter(true);
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.activity_main);
                linearLayout.startAnimation(alphaAnimation);
            }
        });

        pListView = (PullToRefreshListView) findViewById(R.id.pullListView_mainCtrl);
        // A pull gesture reloads scenes and devices from the cloud.
        pListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                UpdateMainListByCloud();
            }
        });

        // 创建列表适配器
        lvAdapter = new ListViewOfMainAdapter(this);
        // 为ListView设置适配器
        pListView.setAdapter(lvAdapter);
    }

    private void InitSlidingMenu() {
        // 构造SlidingMenu对象
        slidingMenu = new SlidingMenu(this);
        // LEFT_RIGHT gives two menus: the left holds MainMenuFragment, the right (secondary) holds
        // DeviceListFragment.
        slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        // 设置滑动形式
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // 设置阴影宽度
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setSecondaryShadowDrawable(R.drawable.device_list_shadow);
        // 设置显示内容页占的偏移资源
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // 设置滑出后的宽度
        slidingMenu.setBehindWidth((int) (MyApplication.getScreenWidth() * 0.8f));
        // 设置渐变效果
        slidingMenu.setFadeDegree(0.7f);
        // 设置SlidingMenu读取内容
        slidingMenu.setMenu(R.layout.llayout_left_slipingmenu);
        slidingMenu.setSecondaryMenu(R.layout.llayout_right_slipingmenu);
        // 将SlidingMenu添加到当前活动中
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

        // Both fragments are created here and kept in fields, because event handlers later call
        // them directly (weather, device list, power and status updates).
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        mainMenuFragment = new MainMenuFragment();
        fragmentTransaction.replace(R.id.llayout_left_slipingMenu, mainMenuFragment);
        deviceListFragment = new DeviceListFragment();
        fragmentTransaction.replace(R.id.llayout_right_slipingMenu, deviceListFragment);
        fragmentTransaction.commit();
    }

    @SuppressLint("InflateParams")
    private void InitPopupMenu() {
        View elContentView = LayoutInflater.from(this).inflate(R.layout.rlayout_popupwindow, null);

        // 定义ListView数据列表
        String[] elArr = {getString(R.string.popMenu_add_scene), getString(R.string.popMenu_add_module), getString(R.string.popMenu_module_list)};
        ArrayAdapter<String> elAdapter = new ArrayAdapter<String>(this, R.layout.llayout_adapte_simple_list, elArr);
        // 获取用于显示列表的ListView组件
        ListView pwlv = (ListView) elContentView.findViewById(R.id.lv_menuList_popupWindow);
        pwlv.setAdapter(elAdapter);
        // 为列表项的单击事件设置监听器
        pwlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int selId, long arg3) {
                // Item positions follow elArr: 0 opens scene editing, 1 opens device
                // configuration, 2 slides out the right device list.
                if (selId == 0) {
                    // 启动情景编辑
                    Intent intent = new Intent(MainActivity.this, SceneEditingActivity.class);
                    Bundle bundle = new Bundle();
                    // An empty iSceneNo is passed to SceneEditingActivity when the popup's
                    // add-scene entry (position 0) is chosen.
                    bundle.putString("iSceneNo", "");
                    intent.putExtras(bundle);
                    MainActivity.this.startActivity(intent);

                } else if (selId == 1) {
                    // 转去添加设备界面
                    Intent intent = new Intent(MainActivity.this, ConfigurationActivity.class);
                    MainActivity.this.startActivity(intent);

                } else if (selId == 2) {
                    // 呼出侧拉菜单
                    if (slidingMenu!=null){
                        slidingMenu.showSecondaryMenu();
                    }
                }

                // The popup is closed after any selection, which also triggers the fade-back in
                // the dismiss listener.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        // 创建默认大小的PopupWindow
        popupWindow = new PopupWindow(elContentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        // 为了使下面setOutsideTouchable起作用，需要设置PopupWindow的背景
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.getContentView().setFocusableInTouchMode(true);
        popupWindow.getContentView().setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // Reverses the dimming started by the right top-bar button, fading from 0.4 back to full
        // opacity over 1000 ms.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 主界面透明度变化
                AnimationSet set = new AnimationSet(true);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.4f, 1.0f);
                alphaAnimation.setDuration(1000);
                set.addAnimation(alphaAnimation);
                set.setFillBefore(false);
                set.setFillAfter(true);
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.activity_main);
                linearLayout.startAnimation(set);
            }
        });
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    /**
     * 更新主界面列表 从云端取最新版本，进行更新
     */
    public void UpdateMainListByCloud() {
        // Counter and flag are reset before the early return, so a pull with no user id leaves
        // isTouchRefresh true with no request pending.
        countComplete = 0;
        isTouchRefresh = true;
        // The user id must be numeric, since it is parsed with Integer.valueOf for both cloud
        // calls.
        if (MyApplication.getCurrentUserId() == null || MyApplication.getCurrentUserId().equals("")) return;

        //获取所有情景
        HessianProxy.getAllScenes(this, Integer.valueOf(MyApplication.getCurrentUserId()));
        // 获取所有设备
        HessianProxy.getAllDevices(this, Integer.valueOf(MyApplication.getCurrentUserId()));
    }

    /**
     * 确认是否删除模块
     */
    public void IfDeleteModule(final String macAddr) {
        // The dialog carries two buttons labelled sure and cancel; only BUTTON_POSITIVE sends the
        // deletion, and any button dismisses the dialog.
        AlertDialog dialog = DialogUtil.builderSimpleDialog(this, getString(R.string.remind), getString(R.string.is_realy_to_delete_module), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    // 请求云端删除设备
                    DeviceInfo deviceInfo = TableModule.getInstance().Query(macAddr);
                    // The device id is taken from the local table by MAC; the cloud reply is
                    // handled elsewhere, so local state changes only after the server answers.
                    HessianProxy.deleteDevice(MainActivity.this, deviceInfo.getDeviceId());
                }
                dialog.dismiss();
            }
        }, new String[]{getString(R.string.sure), getString(R.string.cancel)});

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    // 开启定时器，周期性获取设备的即时数据

    private Timer immediateDataTimer;

    private void InitPeriodGetImmediateData () {

        immediateDataTimer= new Timer();
        // Runs on the Timer's own thread, not the UI thread, so it reads deviceMap, a
        // ConcurrentHashMap that tolerates concurrent updates from the event handlers.
        immediateDataTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                // Skips the tick while the activity is paused or polling was suspended by event
                // 108; the timer itself keeps running.
                if (isPause||isThreadPause) return;

                Set<Map.Entry<String,DeviceInfo>> entries = deviceMap.entrySet();
                Iterator<Map.Entry<String,DeviceInfo>> iterator = entries.iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String,DeviceInfo> entry = iterator.next();
                    DeviceInfo value = entry.getValue();
                    // Only ONLINE and OFFLINE devices are polled; CONNECTING and NOT_CONNECT
                    // devices are left to the initialization path.
                    if (value != null&&(value.getState() == DeviceInfo.DEVICE_ONLINE||value.getState() == DeviceInfo.DEVICE_OFFLINE)) {
                        DeviceHelper.getInstance().getTimelyPowerAndGPIOStatus(value.getMacAddress());
                    }
                }
            }
        },0,PERIOD_GET_IMMEDIATE_DATA);
    }

    @Override
    public void onBackPressed() {

        // An open side menu is closed first; the exit logic runs only when the content is showing.
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
        } else {
            // The first press records the time and shows the press-again hint.
            if (!isDoublepress) {
                fristPressTime = System.currentTimeMillis();
                ToastUtils.show(this, R.string.press_again_then_exitSystem);
                isDoublepress = true;
            } else {
                secondPressTime = System.currentTimeMillis();
                // A second press within 1000 ms finishes the activity; later than that, the flag
                // still resets, so the next press starts a new cycle.
                if ((secondPressTime - fristPressTime) < 1000) {
                    finish();
                }
                isDoublepress = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("MainActivity", "---onDestroy()---");
        // Cancels the notification whose id ApkDownService uses.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(ApkDownService.notifyId);

        // 移除所有模块释放网络资源
        XlinkAgent.getInstance().removeAllDevice();
        // Devices are removed from the agent, the shared map is emptied and the polling timer is
        // cancelled before the agent stops and the database closes.
        deviceMap.clear();
        immediateDataTimer.cancel();
        XlinkAgent.getInstance().stop();
        DBHelper.getDB().CloseDB();
        ImageLoader.getInstance().stop();

        super.onDestroy();
    }

    @Override
    public void onEventMainThread(EventMsg even) {

        // Code 100 carries the scene list from the background read; each list arrival counts
        // toward ending a touch refresh.
        if (even.what == 100) {
            // 更新主界面数据
            List<SceneInfo> sceneInfos = (List<SceneInfo>) even.obj;
            lvAdapter.SetSceneList(sceneInfos);

            isComplete();
        } else if (even.what == "deleteScene".hashCode()) {
            if (even.arg0 == 0) {
                // On a zero arg0 result, the parser returns {id, success flag}; only when both
                // hold is the scene removed locally and the scene list reloaded through event 101,
                // otherwise the failure toast is shown.
                Object[] objs = JsonParseUtils.parseJsonToId(even.obj.toString(), JsonParseUtils.SCENE_ID);
                if ((Boolean) objs[1]) {
                    TableScene.getInstance().Delete((String) objs[0]);
                    EventAmanager.post(101, null);
                    ToastUtils.show(this, R.string.opt_success);
                    return;
                }
            }
            ToastUtils.show(this, R.string.opt_fail);
        } else if (even.what == 103) {
            // Code 103 carries the merged device list built for event 104, shared by the main list
            // and the right menu fragment.
            List<DeviceInfo> deviceInfos = (List<DeviceInfo>) even.obj;
            lvAdapter.SetModuleList(deviceInfos);
            deviceListFragment.updateDeviceList(deviceInfos);
            isComplete();

        } else if (even.what == "deleteDevice".hashCode()) {
            if (even.arg0 == 0) {
                Object[] objs = JsonParseUtils.parseJsonToId(even.obj.toString(), JsonParseUtils.DEVICE_ID);
                if ((Boolean) objs[1]) {
                    String deviceId = (String) objs[0];
                    // 根据设备id查出mac地址

                    DeviceInfo deviceInfo = TableModule.getInstance().Query(deviceId, "");
                    // The device row is found by id; its MAC is then needed to drop it from
                    // deviceMap, initMacs and the agent before the device list is rebuilt via
                    // event 104.
                    if (deviceInfo != null) {
                        String mac = deviceInfo.getMacAddress();
                        deviceMap.remove(mac);
                        if (initMacs.contains(mac)) {
                            initMacs = initMacs.replace(mac + ",", "");
                        }
                        TableModule.getInstance().Delete(deviceId, "");
                        XlinkAgent.getInstance().removeDevice(mac);
                        EventAmanager.post(104, null);

                        ToastUtils.show(this, R.string.opt_success);
                        return;
                    }
                }
            }
            ToastUtils.show(this, R.string.opt_fail);
        } else if (even.what == 105) {
            // Code 105 is posted by isComplete once both parts of a touch refresh have reported.
            pListView.onRefreshComplete();

        } else if (even.what == 107) {
            // Code 107 redraws the list and fragment after state fields on existing DeviceInfo
            // objects were changed in place.
            lvAdapter.notifyDataSetChanged();
            deviceListFragment.updateDeviceList();
        } else if (even.what == 99) {
            ToastUtils.show(this, even.obj.toString());

        } else if (even.what == 132) {
            mainMenuFragment.changeWeatherView((WeatherInfo) even.obj);
        } else if (even.what == 113) {
            // Codes 113, 114 and 115 set one device, named by the MAC in obj, to offline, online
            // or connecting.
            setDevicesState(DeviceInfo.DEVICE_OFFLINE, even.obj.toString());
        } else if (even.what == 114) {
            setDevicesState(DeviceInfo.DEVICE_ONLINE, even.obj.toString());
        } else if (even.what == 115) {
            setDevicesState(DeviceInfo.DEVICE_CONNECTING, even.obj.toString());
        }

        super.onEventMainThread(even);
    }

    @Override
    public void onRevDeviceData(String mac, byte[] data) {
        super.onRevDeviceData(mac, data);

        // Byte 4 holds the command code and byte 5 the GPIO status bits; a set sGPIOOpenStatus bit
        // means the switch is on.
        if (data[4] == DeviceHelper.SWITCH_CTRL_CMD) {

            DeviceInfo deviceInfo = deviceMap.get(mac);
            if (deviceInfo == null) return;

            boolean gpioStatus = (data[5] & DeviceHelper.sGPIOOpenStatus) > 0;
            deviceInfo.setSwitch(gpioStatus);
            deviceListFragment.setModulePowerDescribe(mac, gpioStatus);

        } else if (data[4] == DeviceHelper.SWITCH_POWER_DATA_CMD) {

            DeviceInfo deviceInfo = deviceMap.get(mac);
            if (deviceInfo != null && deviceInfo.getState() == DeviceInfo.DEVICE_ONLINE) {

                // Power data is read only for online devices: the four bytes at indexes 6 to 9 go
                // to powerCalculation, and the result is shown with the switch state.
                byte[] byes = {data[6], data[7], data[8], data[9]};
                boolean gpioStatus = (data[5] & DeviceHelper.sGPIOOpenStatus) > 0;
                float power = DeviceHelper.getInstance().powerCalculation(byes);

                deviceListFragment.setModulePowerDescribe(mac, gpioStatus, power);

            }

        }
    }

    @Override
    public void onSendDataFailed(String mac, byte[] data) {
        super.onSendDataFailed(mac, data);

        // A failed switch command is reported to the fragment and shown as a failure; a failed
        // time-set command is sent again each time it fails.
        if (data[4] == DeviceHelper.SWITCH_CTRL_CMD) {
            deviceListFragment.moduleStatusChangeFail(mac);

            ToastUtils.show(this, R.string.opt_fail);
        } else if (data[4] == DeviceHelper.DEVICE_SET_TIME_CMD) {
            // 再次调用时间校准发送命令
            DeviceHelper.getInstance().setTimeDvalue(mac);
        }
    }

    // 设备状态统一调用此方法
    private void setDevicesState(int state, String deviceMac) {

        // With a MAC, only that device changes, and to any state; without one, all devices flip
        // only between online and offline.
        if (deviceMac != null) {
            DeviceInfo deviceInfo = deviceMap.get(deviceMac);
            if (deviceInfo != null) {
                deviceInfo.setState(state);
                deviceListFragment.setModuleStatus(deviceMac, state == DeviceInfo.DEVICE_ONLINE);
            }

            // The adapter's list holds separate DeviceInfo objects from deviceMap (event 104
            // rebuilds it from the table), so both must be updated for the change to show.
            List<DeviceInfo> deviceInfos = lvAdapter.getModuleInfoList();
            for (DeviceInfo info : deviceInfos) {
                if (info.getMacAddress().equals(deviceMac)) {
                    info.setState(state);
                    break;
                }
            }
            EventAmanager.post(107, null);
            return;
        }

        Set<Map.Entry<String,DeviceInfo>> entries = deviceMap.entrySet();
        Iterator<Map.Entry<String,DeviceInfo>> iterator = entries.iterator();

        while (iterator.hasNext()) {
            Map.Entry<String,DeviceInfo> entry = iterator.next();
            DeviceInfo value = entry.getValue();
            // CONNECTING and NOT_CONNECT entries are never changed here; e.g. with state OFFLINE,
            // an ONLINE device becomes OFFLINE and a CONNECTING one stays CONNECTING.
            if (value != null && (state == DeviceInfo.DEVICE_OFFLINE && value.getState() == DeviceInfo.DEVICE_ONLINE || state == DeviceInfo.DEVICE_ONLINE && value.getState() == DeviceInfo.DEVICE_OFFLINE)) {
                value.setState(state);
            }
        }

        List<DeviceInfo> deviceInfos = lvAdapter.getModuleInfoList();
        for (DeviceInfo info : deviceInfos) {// 只在在线与离线之间切换，其他状态不变

            if (state == DeviceInfo.DEVICE_OFFLINE && info.getState() == DeviceInfo.DEVICE_ONLINE || state == DeviceInfo.DEVICE_ONLINE && info.getState() == DeviceInfo.DEVICE_OFFLINE) {
                info.setState(state);
            }
        }

        // Code 107 is handled on the main thread, which redraws the list and the device-list
        // fragment.
        EventAmanager.post(107, null);

    }


    private void isComplete() {
        // Counts completions only during a user or initial refresh; a count of 2 posts 105 to stop
        // the pull-to-refresh animation and resets the counter. Handlers for 100, 103,
        // getAllDevices and a failed getAllScenes each add one.
        if (isTouchRefresh) {
            countComplete++;

            Log.i("MainActivity", "---countComplete---" + countComplete);

            if (countComplete >= 2) {
                EventAmanager.post(105, null);
                countComplete = 0;
                isTouchRefresh = false;
            }

        }
    }

    @Override
    public void onEventBackgroundThread(EventMsg even) {

        // Replies whose code is the hashCode of a request name come from cloud calls; arg0 == 0
        // marks success and obj holds the JSON text.
        if (even.what == "getAllScenes".hashCode()) {

            if (even.arg0 == 0) {
                // On success the parser stores the scenes and 101 reloads them from the table; on
                // failure isComplete counts this half directly so the refresh can still finish.
                JsonParseUtils.parseJsonToSceneInfoList(even.obj.toString());
                EventAmanager.post(101, null);
            } else {
                isComplete();
            }

        } else if (even.what == 101) {
            // Reads all scenes here, off the main thread, and hands the list to the main thread as
            // event 100.
            List<SceneInfo> sceneInfos = TableScene.getInstance().QueryAll();
            EventAmanager.post(100, sceneInfos);

        } else if (even.what == 91 || even.what == 90) {
            // Codes 90 and 91 reload scenes on success; 92 reloads devices.
            if (even.arg0 == 0)
                EventAmanager.post(101, null);

        } else if (even.what == 92) {
            if (even.arg0 == 0) {
                EventAmanager.post(104, null);
            }
        } else if (even.what == 93) {
            if (even.arg0 == 0) {
                String deviceMac = even.obj.toString();
                // Code 93 removes a device by MAC from deviceMap and initMacs before the device
                // list is rebuilt.
                deviceMap.remove(deviceMac);
                if (initMacs.contains(deviceMac)) {
                    initMacs = initMacs.replace(deviceMac + ",", "");
                }
                EventAmanager.post(104, null);
            }
        } else if (even.what == "getAllDevices".hashCode()) {

            if (even.arg0 == 0) {

                // The parser returns the cloud's MAC addresses as one string, used below for
                // substring tests.
                String macAddrs = JsonParseUtils.parseJsonToDeviceInfoList(even.obj.toString());

                // 移除云端已不存在的设备
                if (deviceMap.size() != 0) {
                    Set<Map.Entry<String, DeviceInfo>> entries = deviceMap.entrySet();
                    Iterator<Map.Entry<String, DeviceInfo>> iterator = entries.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, DeviceInfo> entry = iterator.next();
                        String macAddr = entry.getKey();

                        // A null or empty MAC string removes nothing; otherwise any local MAC not
                        // found in it is dropped from the map, the table and the agent. E.g. cloud
                        // "A,B," with local A, B, C removes C.
                        if (macAddrs != null && !macAddrs.equals("") && !macAddrs.contains(macAddr)) {
                            deviceMap.remove(macAddr);
                            TableModule.getInstance().Delete(macAddr);
                            XlinkAgent.getInstance().removeDevice(macAddr);
                        }
                    }
                }
            }

            // The list is rebuilt and the completion counted whether or not the cloud call
            // succeeded.
            EventAmanager.post(104, null);
            isComplete();

        } else if (even.what == 104) {

            // Merges table rows with deviceMap: devices new to the map are stored as CONNECTING
            // and queued for init; known ones copy switch and state from the map object, which
            // stays in the map.
            List<DeviceInfo> deviceInfos = TableModule.getInstance().QueryAll();
            final List<DeviceInfo> initList = new ArrayList<DeviceInfo>();

            for (DeviceInfo info : deviceInfos) {

                DeviceInfo deviceInfo = deviceMap.get(info.getMacAddress());
                if (deviceInfo == null) {
                    info.setState(DeviceInfo.DEVICE_CONNECTING);
                    deviceMap.put(info.getMacAddress(), info);
                    initList.add(info);

                } else {
                    // A known device in NOT_CONNECT is set to CONNECTING in the new list and
                    // queued for init again.
                    info.setSwitch(deviceInfo.isSwitch());
                    info.setState(deviceInfo.getState());

                    // 未知状态的设备需要重新初始化
                    if (deviceInfo.getState() == DeviceInfo.DEVICE_NOT_CONNECT) {
                        info.setState(DeviceInfo.DEVICE_CONNECTING);
                        initList.add(info);
                    }
                }
            }

            // The list goes to the main thread as 103; initialization of the queued devices runs
            // 500 ms later through baseHandler.
            EventAmanager.post(103, deviceInfos);
            // 去初始化设备
            baseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (DeviceInfo info : initList) {
                        DeviceHelper.getInstance().initDevice(info.getDeviceJson());
                    }
                }
            }, 500);

        } else if (even.what == 106) {

            // Code 106 marks a device as initialized: it sends the time setting, appends the MAC
            // to initMacs and sets the device online in both the map and the adapter list.
            String macAddr = even.obj.toString();
            DeviceHelper.getInstance().setTimeDvalue(macAddr);
            initMacs += macAddr + ",";

            DeviceInfo deviceInfo = deviceMap.get(macAddr);
            if (deviceInfo != null) deviceInfo.setState(DeviceInfo.DEVICE_ONLINE);
            // Only the first adapter entry with a matching MAC is updated, and 107 is posted only
            // if one is found.
            List<DeviceInfo> deviceInfos = lvAdapter.getModuleInfoList();
            for (DeviceInfo info : deviceInfos) {
                if (info.getMacAddress().equals(macAddr)) {
                    info.setState(DeviceInfo.DEVICE_ONLINE);
                    EventAmanager.post(107, info.getMacAddress());
                    break;
                }
            }

        } else if (even.what == 112) {

            // Code 112 sets a device to NOT_CONNECT so that the next event 104 queues it for
            // initialization again.
            String macAddr = even.obj.toString();
            DeviceInfo deviceInfo = deviceMap.get(macAddr);
            if (deviceInfo != null) deviceInfo.setState(DeviceInfo.DEVICE_NOT_CONNECT);

            List<DeviceInfo> deviceInfos = lvAdapter.getModuleInfoList();
            for (DeviceInfo info : deviceInfos) {
                if (info.getMacAddress().equals(macAddr)) {
                    info.setState(DeviceInfo.DEVICE_NOT_CONNECT);
                    EventAmanager.post(107, macAddr);
                    break;
                }
            }

        } else if (even.what == 108) {
            // Code 108 pauses polling and flips all online devices to offline; 109 resumes polling
            // and flips offline devices back to online.
            isThreadPause = true;
            setDevicesState(DeviceInfo.DEVICE_OFFLINE, null);
        } else if (even.what == 109) {
            isThreadPause = false;
            setDevicesState(DeviceInfo.DEVICE_ONLINE, null);
        } else if (even.what == 111) {
            // Code 111 re-runs initialization for one known device after setting it to CONNECTING.
            String macAddr = even.obj.toString();
            DeviceInfo deviceInfo = deviceMap.get(macAddr);
            if (deviceInfo != null) {
                deviceInfo.setState(DeviceInfo.DEVICE_CONNECTING);
                DeviceHelper.getInstance().initDevice(deviceInfo.getDeviceJson());

            }

        } else if (even.what == "getAppInfoByVersionType".hashCode()) {

            if (even.arg0 == 0) {
                try {
                    // Only the first element of the returned array is read as the upgrade record.
                    JSONArray jsonArray = new JSONArray(even.obj.toString());
                    JSONObject json = jsonArray.getJSONObject(0);
                    upgradeInfo = new AppUpgradeInfo(json);
                    String newVersion = upgradeInfo.getNewApp_versionName();
                    // When the version comparison returns true, the record stays in the static
                    // upgradeInfo with the needs-upgrade flag set.
                    if (VersionUtils.comparaAppVersion(VersionUtils.getVersionName(this), newVersion)) {
                        upgradeInfo.setAppNeedUpgrade(true);
                        // In the foreground the reminder goes through the handler to the main
                        // thread; while paused, event 133 with true is posted instead.
                        if (!isPause) {
                            baseHandler.sendEmptyMessage(APP_UPGRADE_REMIND.hashCode());
                        } else {
                            EventAmanager.post(133, true);
                        }
                        return;
                    }
                    // No newer version: the record is discarded, and 133 with false is posted
                    // below, as it is after a failed request or a parse exception.
                    upgradeInfo = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            EventAmanager.post(133, false);
        }

    }

}
