/*
 * Collects an email, user name and password, validates them, and registers the account through
 * HessianProxy.addUser; the server's answer arrives as an EventMsg on the main thread. On success
 * the new user is stored locally and set as the app-wide user, the Xlink SDK is started and logged
 * in where needed, and MainActivity replaces this screen. The entered values are kept in fields
 * because the event handler needs the email and password again to save them.
 */
package com.cymetro.wifiswitch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cymetro.wifiswitch.MyApplication;
import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.common.BaseActivity;
import com.cymetro.wifiswitch.entity.UserInfo;
import com.cymetro.wifiswitch.event.EventMsg;
import com.cymetro.wifiswitch.helper.SharedPreferHelper;
import com.cymetro.wifiswitch.http.HessianProxy;
import com.cymetro.wifiswitch.sqlite.TableUser;
import com.cymetro.wifiswitch.util.CommonMethod;
import com.cymetro.wifiswitch.util.JsonParseUtils;
import com.cymetro.wifiswitch.util.NetStatusUtil;
import com.cymetro.wifiswitch.util.ToastUtils;

import io.xlink.wifi.sdk.XlinkAgent;

/**
 * 注册界面
 *
 */

public class RegisterActivity extends BaseActivity {
    private EditText et_email;
    private EditText et_name;
    private EditText et_pwd;

    private Button btn_register;
    private String userEmail, userName, userPwd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        SetTopBarLeftText(getString(R.string.turn_back));
        et_email = (EditText) findViewById(R.id.et_email);
        et_name = (EditText) findViewById(R.id.et_name);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        btn_register = (Button) findViewById(R.id.btn_register_register);

        btn_register.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // The values are trimmed, so input made only of spaces counts as empty in
                // doRegister.
                userEmail = et_email.getText().toString().trim();
                userName = et_name.getText().toString().trim();
                userPwd = et_pwd.getText().toString().trim();
                doRegister();


            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Checks run in this order and stop at the first failure with its toast: email missing, email
     * format, name missing, name over 15 characters, password missing, password outside 6 to 15
     * characters (5 fails, 15 passes). Only then is the network checked and the request sent, with
     * the last two arguments empty.
     */
    private void doRegister() {
        if ("".equals(userEmail)) {
            ToastUtils.show(this, R.string.remind_input_email);
        } else if (!CommonMethod.IsEmail(userEmail)) {
            ToastUtils.show(this, R.string.remind_email_format_err);
        } else if ("".equals(userName)) {
            ToastUtils.show(this, R.string.remind_input_userID);
        } else if (userName.length() > 15) {
            ToastUtils.show(this, R.string.userID_standard);
        } else if ("".equals(userPwd)) {
            ToastUtils.show(this, R.string.remind_input_pwd);
        } else if (userPwd.length() < 6 || userPwd.length() > 15) {
            ToastUtils.show(this, R.string.pwd_standard);
        } else {
            if (!NetStatusUtil.isNetworkAvailable(this)) {
                ToastUtils.show(this, R.string.errCode_net_error);
                return;
            }
            HessianProxy.addUser(this, userEmail, userName, userPwd, "", "");
        }
    }

    @Override
    public void onEventMainThread(EventMsg event) {
        // Only the addUser result is handled: arg0 0 means success, 112 means the account already
        // exists, and any other code shows a generic failure.
        if (event.what == "addUser".hashCode()) {
            if (event.arg0 == 0) {
                UserInfo userInfo = JsonParseUtils.parseJsonToUserInfo(event.obj.toString());
                // The email, not the user name, is saved with the password as the stored login.
                SharedPreferHelper.getInstance().SaveUserLoginInfo(userEmail, userPwd);
                // The parsed user is stored under its own id and also becomes the global user and
                // user id.
                TableUser.getInstance().Save(userInfo.getUserId(), userInfo);
                MyApplication.setUserId(userInfo.getUserId());
                MyApplication.setGlobalUserInfo(userInfo);

                if (!XlinkAgent.getInstance().isConnectedLocal()) {
                /* 初始化SDK */
                    XlinkAgent.getInstance().start();
                }
                // appId must be numeric for Integer.valueOf. With an empty appId the outer
                // network login is skipped.
                if (!XlinkAgent.getInstance().isConnectedOuterNet()) {
                /* 登录到外网 */
                    if (!TextUtils.isEmpty(userInfo.getAppId()))
                        XlinkAgent.getInstance().login(Integer.valueOf(userInfo.getAppId()), userInfo.getAppKey());
                }
                // RESULT_OK is set for the caller, MainActivity is opened directly, and this
                // screen finishes.
                setResult(BaseActivity.RESULT_OK);
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else if (event.arg0 == 112) {
                ToastUtils.show(this, R.string.register_already);
            } else {
                ToastUtils.show(this, R.string.register_fail_ples_tryAgain);
            }
        }
    }
}
