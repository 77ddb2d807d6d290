/*
 * Splash page: copies the weather database, waits 2000 ms through a delayed handler message, then
 * opens the guide on first run, clearing the flag so it shows only once, or the login page
 * otherwise, and finishes itself.
 */
package com.cymetro.wifiswitch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.common.BaseActivity;
import com.cymetro.wifiswitch.helper.SharedPreferHelper;
import com.cymetro.wifiswitch.weather.WeatherDBManager;

public class StartPageActivity extends BaseActivity {

	private final int pauseTime = 2000;
	private final String START_MAIN_ACTIVITY = "START_MAIN_ACTIVITY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_page);
		
		// 实例化copy数据库
		WeatherDBManager manager = new WeatherDBManager(this);
		// 复制数据库
		manager.copyDatabase();
		
		// The message id is the hash code of START_MAIN_ACTIVITY, matched in
		// OtherHandlerMsgMethod.
		baseHandler.sendEmptyMessageDelayed(START_MAIN_ACTIVITY.hashCode(),pauseTime);
	}

	@Override
	protected void OtherHandlerMsgMethod(Message msg) {
		if (msg.what == START_MAIN_ACTIVITY.hashCode()) {
			// 判断是否第一次运行
			if (SharedPreferHelper.getInstance().IsFristRun()) {
				SharedPreferHelper.getInstance().SetFirstRunFlag(false);
				startActivity(new Intent(this, GuideActivity.class));
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			finish();
		}
		super.OtherHandlerMsgMethod(msg);
	}

	@Override
	public void finish() {
		Superfinish();
	}
}
