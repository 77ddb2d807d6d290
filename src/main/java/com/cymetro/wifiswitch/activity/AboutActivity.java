/*
 * Shows the about screen: a top bar with back text and a title, and a label holding the app's
 * version name after a version string and "v".
 */
package com.cymetro.wifiswitch.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.common.BaseActivity;
import com.cymetro.wifiswitch.util.CommonMethod;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		InitContentView();
	}

	private void InitContentView(){
		SetTopBarLeftText(getString(R.string.turn_back));
		SetTopBarTitle(getString(R.string.about));
		// If reading the version fails, the error is only printed and the label keeps its layout
		// text.
		try {
			String app_nowVerson = CommonMethod.GetAppNowVersionName();
			((TextView)findViewById(R.id.tv_verson_about)).setText(getString(R.string.version) + "v" + app_nowVerson);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
