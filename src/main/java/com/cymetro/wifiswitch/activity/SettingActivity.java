/*
 * Settings page with a WLAN auto sync switch stored through SharedPreferHelper, an app version row
 * that drives upgrade checks, and links to the firmware upgrade and about pages. A top bar right
 * button keeps a count of quick taps. The version row shows either the version name or a
 * new-version icon, chosen from MainActivity.upgradeInfo. That icon's visibility then decides
 * whether a tap opens UpgradeInfoActivity or asks UpdateUtils for upgrade info, and
 * onEventMainThread handles the answer as event 133.
 */
package com.cymetro.wifiswitch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.common.BaseActivity;
import com.cymetro.wifiswitch.event.EventMsg;
import com.cymetro.wifiswitch.helper.SharedPreferHelper;
import com.cymetro.wifiswitch.util.ToastUtils;
import com.cymetro.wifiswitch.util.UpdateUtils;
import com.cymetro.wifiswitch.util.VersionUtils;

public class SettingActivity extends BaseActivity {

	private CheckBox check_wlanSync;
	
	private RelativeLayout layout_appVersion;
	private TextView tv_appVersion;
	private ImageView iv_appNewVersion;
	
	
	/**
	 * Times of the previous and latest tap for the hidden tap counter.
	 */
	long prePressTime  = 0;
	long flowPressTime = 0;
	
	/**
	 * The counter starts at 7 and counts down.
	 */
	final int MAX_PRESS_TIME = 7;
	int pressTimes = MAX_PRESS_TIME; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		InitContentView();
	}

	/**
	 * 初始化界面
	 */
	private void InitContentView() {
		SetTopBarTitle(getString(R.string.setting));

		SetTopBarLeftText(getString(R.string.turn_back));
		
//		隐身点点点
		SetTopBarRightClick(new ITopBarRightClick() {
			@Override
			public void onClick() {
				// A fresh count sets both times to now. Each tap within 1000 ms of the previous
				// one lowers the count, and a slower tap resets it to 7. Example: taps at 0, 400
				// and 900 ms give 6, 5 and 4, and a next tap at 2000 ms resets the count to 7.
				if(pressTimes == MAX_PRESS_TIME){
					prePressTime = flowPressTime = System.currentTimeMillis();
				}
				flowPressTime = System.currentTimeMillis();
				if(flowPressTime - prePressTime < 1000){
					prePressTime = flowPressTime;
					pressTimes--;
				}else{
					pressTimes = MAX_PRESS_TIME;
				}
			}
		});
		
       //wifi自动同步
		check_wlanSync = (CheckBox) findViewById(R.id.check_wlanSysn_setting);
		// The listener is detached while the stored value is applied, so setting up the box does
		// not write the preference back.
		check_wlanSync.setOnCheckedChangeListener(null);
		check_wlanSync.setChecked(SharedPreferHelper.getInstance().IsAutoSyncByWifi());
		check_wlanSync.setOnCheckedChangeListener(wlanSyncCheckListener);

		RelativeLayout rlayout_wlanSync = (RelativeLayout) findViewById(R.id.wlan_sysn_setting);
		rlayout_wlanSync.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggling the box fires wlanSyncCheckListener, so a tap on the row also saves the
				// setting.
				check_wlanSync.setChecked(!check_wlanSync.isChecked());
			}
		});

		// 设置app版本号
		layout_appVersion = (RelativeLayout) findViewById(R.id.app_upgrade_setting);
		tv_appVersion = (TextView) findViewById(R.id.tv_appVersion);
		iv_appNewVersion = (ImageView) findViewById(R.id.iv_appNewVersion);
		tv_appVersion.setText(VersionUtils.getVersionName(SettingActivity.this));
		layout_appVersion.setOnClickListener(appVersionClickListener);

		// 模块固件版本升级
		findViewById(R.id.model_upgrade).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(SettingActivity.this,
								FirmwareUpgradeActivity.class));
					}
				});

		// 关于页面
		findViewById(R.id.about_cymetro_setting).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(SettingActivity.this,
								AboutActivity.class));
					}
				});
		
		ShowAppVersion();
	}
	
	/**
	 * 显示APP版本号
	 */
   private void ShowAppVersion(){
	    // A non-null upgradeInfo swaps the version text for the new-version icon.
	    if(MainActivity.upgradeInfo == null)
		{
			tv_appVersion.setVisibility(View.VISIBLE);
			tv_appVersion.setText(VersionUtils.getVersionName(SettingActivity.this));
		} else {
			tv_appVersion.setVisibility(View.GONE);
			iv_appNewVersion.setVisibility(View.VISIBLE);
		}
   }
	/**
	 * WLAN自动同步开关
	 */
	CompoundButton.OnCheckedChangeListener wlanSyncCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			SharedPreferHelper.getInstance().SetAutoSyncByWifi(isChecked);
		}
	};
	
	/**
	 *APP版本升级
	 */
	
	View.OnClickListener appVersionClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(!CheckNetwork()){
				Toast.makeText(SettingActivity.this, R.string.errCode_net_error, Toast.LENGTH_SHORT).show();
				return;
			}
			// The icon's visibility serves as the flag for a known update.
			if (iv_appNewVersion.getVisibility() == View.VISIBLE) {
				startActivity(new Intent(SettingActivity.this,
						UpgradeInfoActivity.class));
			} else {
				UpdateUtils.getAppUpgradeInfo(SettingActivity.this);
				
			}
		}
	};

	@Override
	public void onEventMainThread(EventMsg eventmsg) {
		super.onEventMainThread(eventmsg);
		// obj is read as a Boolean: true refreshes the row from MainActivity.upgradeInfo and
		// offers the upgrade, and false reports that the app is current.
		if(eventmsg.what == 133 && eventmsg.obj != null){
			if((Boolean)eventmsg.obj){
				//发现更新
				ShowAppVersion();
				UpdateUtils.remindToUpgrade(SettingActivity.this);
			}else{
				ToastUtils.show(this, R.string.remind_is_newest_verson);
			}
		}
	}
}
