/*
 * Runs the email and password sign-in screen and the login round trip. onCreate registers the
 * application object as an Xlink listener, wires the views, then tries an automatic login with
 * credentials stored by SharedPreferHelper. The login button instead validates the typed fields in
 * doLogin before calling HessianProxy.login. The reply arrives as an EventMsg on the main thread:
 * on success it saves credentials and the user record, starts the Xlink agent and moves to
 * MainActivity, and on failure it maps the result code to a toast. Registration is started for a
 * result, so a successful sign-up closes this screen as well.
 */
package com.cymetro.wifiswitch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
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
import com.cymetro.wifiswitch.util.CommonMethod;
import com.cymetro.wifiswitch.util.JsonParseUtils;
import com.cymetro.wifiswitch.util.ToastUtils;

import io.xlink.wifi.sdk.XlinkAgent;

public class LoginActivity extends BaseActivity {

    /**
     * Request code for RegisterActivity; 1 << 8 is 256. onActivityResult checks only the result
     * code, not this value.
     */
    public static final int START_REGISTER_ACTIVITY = 1 << 8;

    private EditText edt_loginID;
    private EditText edt_loginPwd;
    private TextView tv_pwdHidden;
    /**
     * Starts true, so the first tap on the eye icon switches the field to plain text.
     */
    private boolean isHidden = true;
    private TextView tv_register;
    private TextView tv_forgetPwd;
    private Button btn_login;
    /**
     * email and userPwd hold the credentials of the latest attempt. onEventMainThread saves these
     * fields, not the current text boxes, so they must be set before each HessianProxy.login call.
     */
    private String email;
    private String userPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Registered before any login attempt, so the application gets Xlink callbacks once a
        // successful login starts the agent.
        XlinkAgent.getInstance().addXlinkListener(MyApplication.getApplication());//注册Xlink监听
        // Must run before AutoLogin, which writes into the edit texts that this call looks up.
        InitView();
        AutoLogin();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 判断是否第一次登陆，首次登陆填空
        if (!SharedPreferHelper.getInstance().IsFristLogin()) {
            String[] loginInfo = SharedPreferHelper.getInstance()
                    .GetUserLoginInfo();
            if (!loginInfo[0].equals("") && !loginInfo[1].equals("")) {
                email = loginInfo[0];
                userPwd = loginInfo[1];
                edt_loginID.setText(this.email);
                edt_loginPwd.setText(userPwd);
            }
        }
    }

    @Override
    protected void LoadingSucceseMethod() {
        startActivity(new Intent(this, MainActivity.class));
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK result closes this screen whatever the request code; RegisterActivity is
        // the only activity started for a result here.
        if (resultCode == RESULT_OK) {
            // 注册成功后，退出LoginActivity;
            this.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** 初始化控件 */
    private void InitView() {
        edt_loginID = (EditText) findViewById(R.id.et_idInput_login);
        edt_loginPwd = (EditText) findViewById(R.id.et_pwdInput_login);
        tv_pwdHidden = (TextView) findViewById(R.id.tv_pwdHiddenIcon_login);

        tv_register = (TextView) findViewById(R.id.tv_register_login);
        tv_forgetPwd = (TextView) findViewById(R.id.tv_forgetPwd_login);

        btn_login = (Button) findViewById(R.id.btn_login_login);
        btn_login.setOnClickListener(loginClick);
        tv_pwdHidden.setOnClickListener(pwdHiddenClick);
        tv_register.setOnClickListener(registerClick);
        tv_forgetPwd.setOnClickListener(forgetPwdClick);
    }

    View.OnClickListener loginClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both values are trimmed, so "  abc123 " becomes "abc123" (6 characters) and passes
            // the length check in doLogin.
            email = edt_loginID.getText().toString().trim();
            userPwd = edt_loginPwd.getText().toString().trim();
            doLogin();
        }
    };

    View.OnClickListener pwdHiddenClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            isHidden = !isHidden;

            if (isHidden) {
                // 密码隐藏
                edt_loginPwd.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                tv_pwdHidden
                        .setBackgroundResource(R.drawable.login_icon_password_invisible);
            } else {
                // 密码显示
                edt_loginPwd
                        .setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
                tv_pwdHidden
                        .setBackgroundResource(R.drawable.login_icon_password_visible);
            }
            // Redraws the field so the new transformation shows at once.
            edt_loginPwd.postInvalidate();
            // 切换后将EditText光标置于末尾
            try {
                CharSequence charSequence = edt_loginPwd.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    // Puts the caret after the last character. For an 8-character password, the
                    // selection becomes index 8.
                    Selection.setSelection(spanText, charSequence.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /** 注册事件 */
    View.OnClickListener registerClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent toIntent = new Intent(LoginActivity.this,
                    RegisterActivity.class);
            // Started for a result so onActivityResult can close login when registration returns
            // RESULT_OK.
            startActivityForResult(toIntent, START_REGISTER_ACTIVITY);
        }
    };
    /** 忘记密码跳转 */
    View.OnClickListener forgetPwdClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(LoginActivity.this,
                    ForgetPwdActivity.class));
        }
    };

    /** 登录控制处理 */
    private void doLogin() {
        // Checks run in this order: empty email, email format, empty password, then a password
        // length of 6 to 15 inclusive. The first failure shows one toast and no request is sent.
        // For example, "abc12" (5 characters) shows pwd_standard, while 15 characters passes and
        // 16 fails.
        if ("".equals(email))
            ToastUtils.show(this, R.string.remind_input_email);
        else if (!CommonMethod.IsEmail(email))
            ToastUtils.show(this, R.string.remind_email_format_err);
        else {
            if ("".equals(userPwd)) {
                ToastUtils.show(this, R.string.remind_input_pwd);
            } else if (userPwd.length() < 6 || userPwd.length() > 15) {
                ToastUtils.show(this, R.string.pwd_standard);
            } else {
                HessianProxy.login(this, email, userPwd);
            }
        }
    }

    /** 自动登陆 */
    private void AutoLogin() {
        // Uses the same gating as onResume but also sends the request. It runs from onCreate, so
        // onResume then writes the same values into the fields again.
        if (!SharedPreferHelper.getInstance().IsFristLogin()) {
            String[] loginInfo = SharedPreferHelper.getInstance()
                    .GetUserLoginInfo();
            if (!loginInfo[0].equals("") && !loginInfo[1].equals("")) {
                email = loginInfo[0];
                userPwd = loginInfo[1];
                edt_loginID.setText(this.email);
                edt_loginPwd.setText(userPwd);
                HessianProxy.login(this, email, userPwd);
            }
        }
    }

    @Override
    public void onEventMainThread(EventMsg eventMsg) {
        // The event id is the hash code of "login", and arg0 is the result. 0 means success, 104 a
        // wrong password, 109 an unknown user, and any other value a generic failure.
        if (eventMsg.what == "login".hashCode()) {
            if (eventMsg.arg0 == 0) {
                // 记录用户名密码
                SharedPreferHelper.getInstance().SaveUserLoginInfo(
                        this.email, this.userPwd);
                // 保存当前登陆用户信息
                UserInfo userInfo = JsonParseUtils.parseJsonToUserInfo(eventMsg.obj.toString());
                // Copies the submitted password into the parsed record before it is saved in
                // TableUser under its user ID.
                userInfo.setPwd(this.userPwd);
                TableUser.getInstance().Save(userInfo.getUserId(), userInfo);
                // These globals are what other screens read, for example PersonalSettingActivity
                // through getGlobalUserInfo.
                MyApplication.setUserId(userInfo.getUserId());
                MyApplication.setGlobalUserInfo(userInfo);
                // The local agent is started only if it is not already connected locally.
                if (!XlinkAgent.getInstance().isConnectedLocal())
                    XlinkAgent.getInstance().start();
                // The outer-network login needs a non-empty appId, which is parsed as a decimal
                // integer and sent together with the app key.
                if (!XlinkAgent.getInstance().isConnectedOuterNet()) {

                    if (!TextUtils.isEmpty(userInfo.getAppId()))
                        XlinkAgent.getInstance().login(Integer.valueOf(userInfo.getAppId()), userInfo.getAppKey());
                }
                // Moves to MainActivity and closes login, the same step as LoadingSucceseMethod.
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                LoginActivity.this.finish();
            } else if (eventMsg.arg0 == 104) {
                ToastUtils.show(this, R.string.login_user_pwd_fail);
            } else if (eventMsg.arg0 == 109) {
                ToastUtils.show(this, R.string.login_user_not_exists);
            } else {
                ToastUtils.show(this, R.string.login_fail_ples_tryAgain);
            }
        }
    }

}
