/*
 * Asks the server to send a new password to an entered email address. The button first checks that
 * the field is non-empty and well formed, then calls findpswByEmail. The answer comes back as a
 * findpswByEmail event in onEventMainThread, which closes the screen on success and otherwise
 * shows a message.
 */
package com.cymetro.wifiswitch.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.common.BaseActivity;
import com.cymetro.wifiswitch.event.EventMsg;
import com.cymetro.wifiswitch.http.HessianProxy;
import com.cymetro.wifiswitch.util.CommonMethod;
import com.cymetro.wifiswitch.util.ToastUtils;

import org.json.JSONObject;

/**
 * 找回密码
 */
public class ForgetPwdActivity extends BaseActivity {
	private EditText edt_email;
	private Button btn_finish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_forgetpwd);
		SetTopBarLeftText(getString(R.string.turn_back));

		edt_email = (EditText) findViewById(R.id.et_emailInput_forgetPwd);
		btn_finish = (Button) findViewById(R.id.btn_finish_forgetPwd);
		btn_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strEmail = edt_email.getText().toString().trim();
				if ("".equals(strEmail)) {
					ToastUtils.show(ForgetPwdActivity.this, R.string.remind_input_email);
					return;
				}
				if (!CommonMethod.IsEmail(strEmail)) {
					ToastUtils.show(ForgetPwdActivity.this, R.string.remind_email_format_err);
					return;
				}

				// 找回密码请求
				HessianProxy.findpswByEmail(ForgetPwdActivity.this, strEmail);
			}
		});
	}

	@Override
	public void onEventMainThread(EventMsg msg) {
		super.onEventMainThread(msg);

		if (msg.what == "findpswByEmail".hashCode()) {
			// Result 0 closes the screen only when the JSON "state" field is true. A false state
			// shows nothing, and unreadable JSON shows the generic failure toast. Result 116 shows
			// the unregistered-email toast.
			if (msg.arg0 == 0) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					if (jsonObject.getBoolean("state")) {
						ToastUtils.show(ForgetPwdActivity.this, R.string.remind_newPwd_has_sent_to_email);

						ForgetPwdActivity.this.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.show(ForgetPwdActivity.this, R.string.opt_fail);
				}
			} else if (msg.arg0 == 116) {
				ToastUtils.show(ForgetPwdActivity.this, R.string.email_unregistered);
			} else {
				ToastUtils.show(ForgetPwdActivity.this, R.string.opt_fail);
			}
		}
	}
}
