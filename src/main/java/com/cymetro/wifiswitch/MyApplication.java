/*
 * Starts the app's shared state and turns two kinds of input into numbered bus events. onCreate
 * records the context, screen size and language, starts the image loader and the xlink agent, and
 * registers this object on EventAmanager. Its background-thread handler then receives each server
 * reply posted on the bus, stores the parsed scene, device or user, and reposts a result event
 * from 90 to 95 that carries the reply's result code. The xlink listener methods post connection
 * and device events, and the lost flag pairs each connection loss with a later restore.
 */
package com.cymetro.wifiswitch;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.cymetro.wifiswitch.activity.MainActivity;
import com.cymetro.wifiswitch.entity.DeviceInfo;
import com.cymetro.wifiswitch.entity.SceneInfo;
import com.cymetro.wifiswitch.entity.UserInfo;
import com.cymetro.wifiswitch.event.EventAmanager;
import com.cymetro.wifiswitch.event.EventBackgroundListener;
import com.cymetro.wifiswitch.event.EventMsg;
import com.cymetro.wifiswitch.helper.SharedPreferHelper;
import com.cymetro.wifiswitch.sqlite.TableModule;
import com.cymetro.wifiswitch.sqlite.TableScene;
import com.cymetro.wifiswitch.sqlite.TableUser;
import com.cymetro.wifiswitch.util.JsonParseUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.XlinkNetListener;

import java.util.Locale;

/**
 * Holds the app's globals, turns the xlink callbacks into events, and turns the server replies of
 * addScene, updateScene, updateDevice, addDevice, updateUserInfo and updatePwd into events 90-95.
 */
public class MyApplication extends Application implements XlinkNetListener, EventBackgroundListener {

	public static Context mContext;
	public static MyApplication application;
	/**
	 * Any default language other than "zh" counts as English, so both zh-CN and zh-TW phones read
	 * false.
	 */
	public static boolean isEnglish;

	private static volatile UserInfo globalUserInfo;
	private static volatile String userId;
	/**
	 * Filled from the display metrics in onCreate, so reads made before then give 0.
	 */
	private static int screenWidth;
	private static float screenDensity;
	/**
	 * Every connection loss sets this, and the first successful start or login after it clears it,
	 * so event 109 only ever follows a 108.
	 */
	private boolean lost = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// A new Application replaces the previous one (tests create one per run) as listener.
		EventAmanager.unRegister(application);
		mContext = this;
		application = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenDensity = dm.density;
		isEnglish = !Locale.getDefault().getLanguage().equals("zh");
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		XlinkAgent.init(this);
		EventAmanager.register(this);
	}

	public static MyApplication getApplication() {
		return application;
	}

	public static UserInfo getGlobalUserInfo() {
		return globalUserInfo;
	}

	public static void setGlobalUserInfo(UserInfo userInfo) {
		globalUserInfo = userInfo;
	}

	public static String getCurrentUserId() {
		return userId;
	}

	public static void setUserId(String id) {
		userId = id;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static float getScreenDensity() {
		return screenDensity;
	}

	/***************** server replies -> events 90-95 *****************/
	@Override
	public void onEventBackgroundThread(EventMsg msg) {
		int what = msg.what;
		// arg0 is the request's result code, and only 0 counts as success. Any other value skips
		// parsing but is still forwarded in the event built below.
		boolean ok = msg.arg0 == 0;
		Object obj = null;
		// Replies are told apart by the hash code of the request name. A code that matches none of
		// these names falls through to the final return and posts nothing.
		if (what == "addScene".hashCode() || what == "updateScene".hashCode()) {
			SceneInfo scene = ok ? JsonParseUtils.parseJsonToSceneInfo(msg.obj.toString()) : null;
			if (scene != null) {
				TableScene.getInstance().Save(scene.getSceneNo(), scene);
				if (what == "addScene".hashCode())
					MainActivity.SCENE_NEW_FLAG = true;
			}
			// Scene replies become 90 for add and 91 for update whether or not parsing succeeded;
			// a failed reply carries its error code and a null payload.
			what = what == "addScene".hashCode() ? 90 : 91;
		} else if (what == "updateDevice".hashCode() || what == "addDevice".hashCode()) {
			DeviceInfo device = ok ? JsonParseUtils.parseJsonToDeviceInfo(msg.obj.toString()) : null;
			if (device != null) {
				TableModule.getInstance().Save(device.getMacAddress(), device);
				// For example, a parsed addDevice reply posts 93 with the device's MAC address,
				// while an updateDevice reply posts 92 with the device name.
				obj = what == "addDevice".hashCode() ? device.getMacAddress() : device.getDeviceName();
			}
			what = what == "addDevice".hashCode() ? 93 : 92;
		} else if (what == "updateUserInfo".hashCode()) {
			UserInfo user = ok ? JsonParseUtils.parseJsonToUserInfo(msg.obj.toString()) : null;
			if (user != null) {
				// Copies the password already held for the current user onto the parsed record, so
				// the stored and global user keep the local password rather than the reply's.
				if (globalUserInfo != null)
					user.setPwd(globalUserInfo.getPwd());
				TableUser.getInstance().Save(user.getUserId(), user);
				globalUserInfo = user;
			}
			what = 94;
		} else if (what == "updatePwd".hashCode()) {
			// The reply is the user with the new password: the next auto-login uses it.
			UserInfo user = ok ? JsonParseUtils.parseJsonToUserInfo(msg.obj.toString()) : null;
			if (user != null) {
				TableUser.getInstance().Save(user.getUserId(), user);
				globalUserInfo = user;
				SharedPreferHelper.getInstance().SaveUserLoginInfo(user.getEmail(), user.getPwd());
			}
			what = 95;
		} else {
			return;
		}
		// A new event is built instead of reusing the incoming one, so listeners see only the
		// mapped code, the original result code and the payload chosen above.
		EventMsg event = new EventMsg();
		event.what = what;
		event.arg0 = msg.arg0;
		event.obj = obj;
		EventAmanager.post(event);
	}

	/***************** xlink callbacks *****************/
	@Override
	public void onStart(int code) {
		restored(code);
	}

	@Override
	public void onLogin(int code) {
		restored(code);
	}

	/**
	 * Code 0 from start or login counts as a restore only after a loss, so a successful first
	 * start posts nothing.
	 */
	private void restored(int code) {
		if (code == 0 && lost) {
			lost = false;
			EventAmanager.post(109, null);
		}
	}

	@Override
	public void onLocalDisconnect(int code) {
		lost = true;
		EventAmanager.post(108, null);
	}

	@Override
	public void onDisconnect(int code) {
		// Being logged in elsewhere posts 122 and leaves lost unset, so a later login posts no 109
		// for it.
		if (code == XlinkAgent.CODE_LOGGED_IN_ELSEWHERE) {
			EventAmanager.post(122, null);
		} else {
			lost = true;
			EventAmanager.post(108, null);
		}
	}

	@Override
	public void onRecvPipeData(XDevice device, byte[] data) {
		// The payload is a two-element array holding the device's MAC address and the raw pipe
		// bytes.
		EventAmanager.post(120, new Object[]{device.getMacAddress(), data});
	}

	@Override
	public void onDeviceStateChanged(XDevice device, int state) {
		// Only connecting (115) and connected (114) are reported; any other state posts nothing.
		if (state == XlinkAgent.STATE_CONNECTING)
			EventAmanager.post(115, device.getMacAddress());
		else if (state == XlinkAgent.STATE_CONNECTED)
			EventAmanager.post(114, device.getMacAddress());
	}
}
