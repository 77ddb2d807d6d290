/*
 * Sends Wi-Fi settings to a module and then registers that module for the current user. Pressing
 * the progress button broadcasts the SSID and password through SmartLinkManipulator. When a module
 * answers with its MAC, the handler saves the credentials and starts a 35-second countdown. It
 * also starts a background loop that scans through XlinkAgent until a device with that MAC turns
 * up, then adds it through HessianProxy. The button's progress doubles as state: 0 idle, 50
 * working, 100 done, -1 failed.
 */
package com.cymetro.wifiswitch.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cymetro.wifiswitch.MyApplication;
import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.common.BaseActivity;
import com.cymetro.wifiswitch.entity.UserInfo;
import com.cymetro.wifiswitch.event.EventMsg;
import com.cymetro.wifiswitch.helper.SharedPreferHelper;
import com.cymetro.wifiswitch.http.HessianProxy;
import com.cymetro.wifiswitch.sqlite.TableUser;
import com.cymetro.wifiswitch.util.ToastUtils;
import com.circularprogress.CircularProgressButton;
import com.example.smartlinklib.ModuleInfo;
import com.example.smartlinklib.SmartLinkManipulator;
import com.hf.Unity.AndroidAdaptor;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;

import java.util.HashMap;

@SuppressLint("NewApi")
public class ConfigurationActivity extends BaseActivity {
	
	/**
	 * These names are used only through their hashCode as Message.what values, so each must hash
	 * differently from the others and from "LOADING_FAIL" and "LOADING_TIME_OUT".
	 */
	private final String FIND_NEW_MODULE = "FIND_NEW_MODULE";
	private final String NEW_MODULE_IS_NOT_BELONG_CYMETRO = "NEW_MODULE_IS_NOT_BELONG_CYMETRO";
	private final String ADD_NEW_MODULE_SUCCESED = "ADD_NEW_MODULE_SUCCESED";
	private final String SET_PROGRESS_FINISH = "SET_PROGRESS_FINISH";
	private final String SET_PROGRESS_ORIGINAL = "SET_PROGRESS_ORIGINAL";

	private EditText et_wifiSSID, et_wifiPWD;
	private TextView tv_pwdHidden;
	private CircularProgressButton circularButton;
	private boolean isHidden = true;
	private SmartLinkManipulator smartLinkManipulator;
	/**
	 * Holds the MAC that SmartLink reported for the current attempt. Empty means no module has
	 * answered yet, which is what lets onConnect accept only the first answer.
	 */
	private String scanMac = "";
	/**
	 * Holds the device found by the last successful scan. Once it is set, a later button press
	 * skips SmartLink and retries registering this device directly.
	 */
	private XDevice xDevice = null;
	private DownTimer downTimer;
	/**
	 * Written by the timer, the scan listener and onDestroy and read by the scan thread, hence
	 * volatile so the loop sees the change.
	 */
	private volatile boolean isStop = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configuration);
		
		// When the application has no user id, the user from the last login is reloaded from
		// preferences and the local user table and made global.
		if(MyApplication.getCurrentUserId() == null || MyApplication.getCurrentUserId().equals("")){
			String[] loginInfo = SharedPreferHelper.getInstance().GetUserLoginInfo();
			UserInfo userInfo = TableUser.getInstance().Query(loginInfo[0]);
			MyApplication.setGlobalUserInfo(userInfo);
			MyApplication.setUserId(userInfo.getUserId());
		}
		
		// An empty app id returns from onCreate here, before any view below is set up.
		if(!XlinkAgent.getInstance().isConnectedLocal()){
			XlinkAgent.getInstance().start();
		}
		if (!XlinkAgent.getInstance().isConnectedOuterNet()) {
			UserInfo userInfo = MyApplication.getGlobalUserInfo();
			if(TextUtils.isEmpty(userInfo.getAppId()))
				return;
			XlinkAgent.getInstance().login(Integer.valueOf(userInfo.getAppId()), userInfo.getAppKey());
		}
		
		SetTopBarLeftText(getString(R.string.turn_back));
		
		findViewById(R.id.tv_introduction_cfg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(ConfigurationActivity.this, ConfigGuideActivity.class));
			}
		});
		
		et_wifiSSID = (EditText)findViewById(R.id.et_wifiInput_cfg);
		et_wifiPWD = (EditText)findViewById(R.id.et_pwdInput_cfg);
		String sWifiSSID = "";
		String sWifiPwd = "";
		// Prefills the SSID from the current Wi-Fi and the password saved for that SSID by an
		// earlier pairing; an error blanks the SSID.
		try {
			AndroidAdaptor androidAdaptor = new AndroidAdaptor(this);
			sWifiSSID = androidAdaptor.getWifiSSID();
			HashMap<String, String> map = new HashMap<String, String>();
			map = SharedPreferHelper.getInstance().GetWifiConfigure();
			if(map.size() > 0){
				if(map.containsKey(sWifiSSID)){
					sWifiPwd = map.get(sWifiSSID);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			sWifiSSID = "";
		}

		et_wifiSSID.setText(sWifiSSID);
		et_wifiPWD.setText(sWifiPwd);
		
		tv_pwdHidden = (TextView)findViewById(R.id.tv_pwdHiddenIcon_cfg);
		tv_pwdHidden.setOnClickListener(pwdHiddenClick);
		
		circularButton = (CircularProgressButton)findViewById(R.id.btn_link_cfg);
		circularButton.setIndeterminateProgressMode(true);
		circularButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Presses are ignored unless the button is idle at progress 0, so a running or
				// failed attempt can't restart until the delayed reset returns it to 0.
				if(circularButton.getProgress() == 0){
					circularButton.setAlpha(1f);
					circularButton.setProgress(50);
					if(xDevice == null){
						SmarkLing();
					}else{
						addDevice(xDevice.getMacAddress(), xDevice.getAddress().getHostAddress(), XlinkAgent.deviceToJson(xDevice).toString());
					}
				}
			}
		});
	}

	@Override
	protected void LoadingTimeOutMethod() {
		baseHandler.sendEmptyMessage("LOADING_FAIL".hashCode());
		super.LoadingTimeOutMethod();
	}

	@Override
	protected void LoadingFailMethod() {
		// Progress -1 shows the error state and also causes FIND_NEW_MODULE messages to be
		// dropped; a message one second later returns the button to idle.
		circularButton.setProgress(-1);
		circularButton.setAlpha(1f);
		smartLinkManipulator.StopConnection();
		baseHandler.sendEmptyMessageDelayed(SET_PROGRESS_ORIGINAL.hashCode(), 1000);
	}
	
	@Override
	protected void OtherHandlerMsgMethod(Message msg) {
		if(msg.what == SET_PROGRESS_ORIGINAL.hashCode()){
			circularButton.setProgress(0);
			circularButton.setAlpha(1f);
		}else if(msg.what == FIND_NEW_MODULE.hashCode()){
			// A module answer that arrives after the attempt failed or was reset is dropped.
			if(circularButton.getProgress() == 0 || circularButton.getProgress() == -1){
				return;
			}
			try {
				smartLinkManipulator.StopConnection();
				String sWifiSSID = et_wifiSSID.getText().toString();
				String sWifiPwd = et_wifiPWD.getText().toString();
				if(!"".equals(sWifiSSID)){
					SharedPreferHelper.getInstance().SaveWifiConfigure(sWifiSSID, sWifiPwd);
				}
				
				// The scan gets 35 seconds; if no matching device is found by then,
				// DownTimer.onFinish stops the loop and reports failure.
				downTimer = new DownTimer(35 * 1000, 1000);
				downTimer.start();
				isStop = false;
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						int i = 0;
						// The loop sleeps 50 ms per pass and scans when i is 0 or has reached 100.
						// That gives 100 passes of 50 ms between scans, so a scan starts about
						// every 5 seconds.
						while (!isStop) {

							if (i == 0 || i >= 100) {
								i = 0;
								XlinkAgent.getInstance().scanDeviceByProductId("YOUR_XLINK_PRODUCT_ID", new ScanListener(scanMac));
							}
							i++;
							try {
								Thread.sleep(50);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(msg.what == ADD_NEW_MODULE_SUCCESED.hashCode()){
			circularButton.setProgress(100);
			circularButton.setAlpha(1f);
			baseHandler.sendEmptyMessageDelayed(SET_PROGRESS_FINISH.hashCode(), 1000);
		}else if(msg.what == SET_PROGRESS_FINISH.hashCode()){
			finish();
		}else if(msg.what == NEW_MODULE_IS_NOT_BELONG_CYMETRO.hashCode()){
			ToastUtils.show(this, R.string.remind_check_CYMETRO);
			baseHandler.sendEmptyMessage("LOADING_FAIL".hashCode());
		}
		super.OtherHandlerMsgMethod(msg);
	}
	
	@Override
	protected void onDestroy() {
		// Teardown stops SmartLink, ends the scan loop and cancels the countdown so none of them
		// act on a destroyed screen.
		if(smartLinkManipulator != null)
			smartLinkManipulator.StopConnection();
		isStop = true;
		if (downTimer != null) {
			downTimer.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * 通过SmartLink发送WiFi配置
	 */
	private void SmarkLing(){
		try {
			// Clearing scanMac lets onConnect accept the first module of this new attempt.
			scanMac = "";
			String sWifiSSID = et_wifiSSID.getText().toString();
			String sWifiPwd = et_wifiPWD.getText().toString();
			smartLinkManipulator = SmartLinkManipulator.getInstence(this);
			smartLinkManipulator.setConnection(sWifiSSID, sWifiPwd);
			smartLinkManipulator.Startconnection(callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加模组
	 * @param macAdd
	 */
	private void addDevice(String macAdd, String fromIP, String deviceJson){
		// The MAC fills two of the request's parameters, and a non-numeric user id makes
		// Integer.valueOf throw.
		HessianProxy.addDevice(this, Integer.valueOf(MyApplication.getCurrentUserId()), macAdd, macAdd, fromIP, deviceJson, null);
	}
	
	/*****************回调结果处理*********************/
	@Override
	public void onEventMainThread(EventMsg event) {
		// Event 93 carries the add-device result: arg0 0 leads to the success animation, anything
		// else to the failure state and a retry toast. Event 108 is accepted but ignored.
		if(event.what == 93){
			if(event.arg0 == 0){
				baseHandler.sendEmptyMessage(ADD_NEW_MODULE_SUCCESED.hashCode());
			}else {
				LoadingFailMethod();
				circularButton.setIdleText(getString(R.string.submit));
				ToastUtils.show(this, R.string.submit_failed_again);
			}
		}else if(event.what == 108){

		}
	}
	
	/*****************回调结果处理*********************/
	
	private class ScanListener extends ScanDeviceListener{
		private String mac = "";
		public ScanListener(String mac){
			this.mac = mac;
		}
		@Override
		public void onGotDeviceByScan(XDevice device) {
			System.out.println("========|||||||======="+device.getMacAddress());
			// Only a device whose MAC equals the one SmartLink reported stops the loop and the
			// timer and gets registered; other devices are ignored.
			if (device.getMacAddress().equals(mac)) {
				isStop = true;
				downTimer.cancel();
				xDevice = device;
				addDevice(device.getMacAddress(), device.getAddress().getHostAddress(), XlinkAgent.deviceToJson(device).toString());
			}
		}
	}

	private class DownTimer extends CountDownTimer {
		public DownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			isStop = true;
			LoadingFailMethod();
			ToastUtils.show(ConfigurationActivity.this, R.string.opt_fail);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
	
	/**
	 * 监听
	 */
	private SmartLinkManipulator.ConnectCallBack callback = new SmartLinkManipulator.ConnectCallBack() {

		@Override
		public void onConnectTimeOut() {
			baseHandler.sendEmptyMessage("LOADING_TIME_OUT".hashCode());
		}
		
		@Override
		public void onConnectOk() {
			System.out.println("**************************");
			try {
				// A finished SmartLink session is reported with the same timeout message as a real
				// timeout.
				smartLinkManipulator.StopConnection();
				baseHandler.sendEmptyMessage("LOADING_TIME_OUT".hashCode());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onConnect(ModuleInfo mi) {
			System.out.println("==================="+mi.getMac());
			// Only the first module to answer is taken. Its MAC is stored in scanMac and sent to
			// the handler, which starts the scan for it.
			if (scanMac.equals("")) {
				scanMac = mi.getMac();
				Message handlerMsg = new Message();
				handlerMsg.what = FIND_NEW_MODULE.hashCode();
				handlerMsg.obj = scanMac;
				baseHandler.sendMessage(handlerMsg);
			}
		}
	};

	/**
	 * 是否显示密码
	 */
	View.OnClickListener pwdHiddenClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			isHidden = !isHidden;
			if (isHidden) {
				et_wifiPWD.setTransformationMethod(PasswordTransformationMethod.getInstance());
				tv_pwdHidden.setBackgroundResource(R.drawable.login_icon_password_invisible);
			} else {
				et_wifiPWD.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				tv_pwdHidden.setBackgroundResource(R.drawable.login_icon_password_visible);
			}
			et_wifiPWD.postInvalidate();

			// 切换后将EditText光标置于末尾
			try {
				CharSequence charSequence = et_wifiPWD.getText();
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
