/*
 * Checks the old, new and repeated passwords locally and, only when every check passes, sends an
 * update request for the global user through HessianProxy. The top bar's save text triggers the
 * checks. The result arrives as an EventMsg on the main thread: success closes the screen, and any
 * failure shows a toast.
 */
package com.cymetro.wifiswitch.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.cymetro.wifiswitch.MyApplication;
import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.common.BaseActivity;
import com.cymetro.wifiswitch.entity.UserInfo;
import com.cymetro.wifiswitch.event.EventMsg;
import com.cymetro.wifiswitch.http.HessianProxy;
import com.cymetro.wifiswitch.util.ToastUtils;

/**
 * 修改密码界面
 */
public class ChangePwdActivity extends BaseActivity{

	private EditText et_old_pwd, et_new_pwd, et_again_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		
		SetTopBarLeftText(getString(R.string.turn_back));
		SetTopBarTitle(getString(R.string.change_pwd));
		SetTopBarRightText(getString(R.string.save));

		et_old_pwd = (EditText)findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText)findViewById(R.id.et_new_pwd);
		et_again_pwd = (EditText)findViewById(R.id.et_again_pwd);
		
		SetTopBarRightClick(new ITopBarRightClick() {
			@Override
			public void onClick() {
				SaveEdit();
			}
		});
	}

	/**
	 * 修改密码
	 */
	private void SaveEdit(){
		// Inputs are trimmed, so surrounding spaces never count toward the 6 to 15 character rule;
		// for example "  abc123  " has length 6 and passes.
		String old_pwd = et_old_pwd.getText().toString().trim();
		String new_pwd = et_new_pwd.getText().toString().trim();
		String again_pwd = et_again_pwd.getText().toString().trim();
		
		if(old_pwd.equals("")){
			ToastUtils.show(this, R.string.old_pwd_hint);
			return;
		}else if(old_pwd.length() < 6 || old_pwd.length() > 15){
			ToastUtils.show(this, R.string.pwd_standard);
			return;
		}
		
		if(new_pwd.equals("")){
			ToastUtils.show(this, R.string.new_pwd_hint);
			return;
		}else if(new_pwd.length() < 6 || new_pwd.length() > 15){
			ToastUtils.show(this, R.string.pwd_standard);
			return;
		}
		
		// Checks run in order and stop at the first failure, so a mismatch is only reported once
		// both passwords have a valid length.
		if(!new_pwd.equals(again_pwd)){
			ToastUtils.show(this, R.string.change_pwd_error);
			return;
		}
		
		if(old_pwd.equals(new_pwd)){
			ToastUtils.show(this, R.string.change_pwd_same_error);
			return;
		}
		
		UserInfo userInfo = MyApplication.getGlobalUserInfo();
		// The user id is held as a string and parsed here; a non-numeric id makes Integer.valueOf
		// throw.
		HessianProxy.updatePwd(this, Integer.valueOf(userInfo.getUserId()), old_pwd, new_pwd);
	}
	
	/*****************回调结果处理*********************/
	@Override
	public void onEventMainThread(EventMsg event) {
		// Only events with what 95 are handled. An arg0 of 0 means success, 115 shows the
		// old-password tip, and any other value shows the generic failure toast.
		if(event.what == 95){
			if(event.arg0 == 0){
				ToastUtils.show(this, R.string.change_pwd_success);
				finish();
			}else if(event.arg0 == 115){
				ToastUtils.show(this, R.string.old_pwd_tips);
			}else{
				ToastUtils.show(this, R.string.change_pwd_failed);
			}
		}
	}
	/*****************回调结果处理*********************/
}
