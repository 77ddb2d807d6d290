/*
 * Drives the account screens through their views against the server AppTest starts: register, log
 * in with auto-login on the next start, forgotten password, password change, nickname and avatar
 * edits, and log out. Each input rule is checked by the exact toast it shows. Each success is
 * checked by the next started screen, the stored login, the local user table, the global user or
 * the server's own answers. Every test makes its own account through newAccount, whose email holds
 * the current nanosecond time. The helpers fill fields, tap and wait for a toast, or check an
 * intent's target before building that screen.
 */
package com.cymetro.wifiswitch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.wifiswitch.AppTest;
import com.cymetro.wifiswitch.MyApplication;
import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.helper.SharedPreferHelper;
import com.cymetro.wifiswitch.sqlite.TableUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class AccountTest extends AppTest {

    /**
     * Fails when the intent targets another screen; otherwise builds it through AppTest.open, so
     * it is closed after the test.
     */
    private static <T extends Activity> T openStarted(Class<T> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
        return AppTest.open(c, i);
    }

    private static Intent next(Activity a) {
        // Robolectric removes the intent it returns, so each call yields the next started screen,
        // or null once none is left.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Types the texts into the fields, taps the view and expects the toast (after the server's reply, if any). */
    private static void expect(int message, Activity a, int tap, int[] fields, String... texts) {
        // Cleared first so a toast from an earlier step cannot satisfy the wait.
        ShadowToast.reset();
        // texts[i] goes into fields[i]; with an empty fields array only the tap happens.
        for (int i = 0; i < fields.length; i++) ((EditText) a.findViewById(fields[i])).setText(texts[i]);
        a.findViewById(tap).performClick();
        String text = RuntimeEnvironment.getApplication().getString(message);
        // waitFor runs the main looper while any server call finishes in the background, failing
        // after 60 seconds if the exact text never shows.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Logs in, taps the avatar in the home screen's menu and opens the settings screen it starts.
     */
    private static PersonalSettingActivity personalSetting(String email) {
        MainActivity main = logIn(email);
        main.findViewById(R.id.iv_userImg_mainMenuFrgmt).performClick();
        return openStarted(PersonalSettingActivity.class, next(main));
    }

    @Test
    public void registerChecksThenOpensMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register_login).performClick();
        // Register is started for a result, so its intent comes from the for-result list.
        RegisterActivity reg = openStarted(RegisterActivity.class, shadowOf(login).getNextStartedActivityForResult().intent);
        int[] f = {R.id.et_email, R.id.et_name, R.id.et_pwd};
        int b = R.id.btn_register_register;
        String email = "new" + System.nanoTime() + "@example.com";
        // Each check fails on one field, and the screen stays open throughout. The order is: empty
        // email, bad format, blank name, a 16-character name, a 5-character password, then an
        // email newAccount already registered.
        expect(R.string.remind_input_email, reg, b, f, "", "Ann", "secret1");
        expect(R.string.remind_email_format_err, reg, b, f, "ann.example.com", "Ann", "secret1");
        expect(R.string.remind_input_userID, reg, b, f, email, " ", "secret1");
        expect(R.string.userID_standard, reg, b, f, email, "A234567890123456", "secret1");
        expect(R.string.pwd_standard, reg, b, f, email, "Ann", "12345");
        expect(R.string.register_already, reg, b, f, newAccount(), "Ann", "secret1");

        ((EditText) reg.findViewById(R.id.et_email)).setText(email);
        // Name and password still hold "Ann" and "secret1" from the last check; only the email was
        // replaced, by an unused one.
        reg.findViewById(b).performClick();
        waitFor(reg::isFinishing);
        // Success shows in three ways: a result for LoginActivity, the home screen started, and
        // the account both in the local table and on the server, whose login returns code 0.
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        assertEquals(MainActivity.class.getName(), next(reg).getComponent().getClassName());
        assertEquals("Ann", TableUser.getInstance().Query(email).getNickName());
        assertEquals(0, new JSONObject(userService().login(email, "secret1")).getInt("code"));
    }

    @Test
    public void logInChecksErrorsAndAutoLoginOnNextStart() throws Exception {
        String email = newAccount();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        int[] f = {R.id.et_idInput_login, R.id.et_pwdInput_login};
        int b = R.id.btn_login_login;
        // Local checks come first (empty or malformed email, empty or 16-character password), then
        // the server's answers for a wrong password and for an unknown email.
        expect(R.string.remind_input_email, login, b, f, "", "secret1");
        expect(R.string.remind_email_format_err, login, b, f, "user@", "secret1");
        expect(R.string.remind_input_pwd, login, b, f, email, "");
        expect(R.string.pwd_standard, login, b, f, email, "1234567890123456");
        expect(R.string.login_user_pwd_fail, login, b, f, email, "wrong12");
        expect(R.string.login_user_not_exists, login, b, f, "no" + email, "secret1");

        // An account with no device-cloud app id still opens the home screen, which lists its plug.
        String mac = addPlug(email);
        // The login reply carries the user as a JSON string under result, so it is parsed twice to
        // reach the id.
        int id = new JSONObject(new JSONObject(userService().login(email, "secret1")).getString("result")).getInt("id");
        userService().updateUserInfo(id, null, null, "", null, null);
        logIn(email);
        // Waits until MainActivity.deviceMap reports the plug added above as online.
        waitFor(() -> online(mac));
        // The login is remembered in three places: stored login info (email first), the user table
        // and the app's global user.
        assertEquals(email, SharedPreferHelper.getInstance().GetUserLoginInfo()[0]);
        assertEquals("Tester", TableUser.getInstance().Query(email).getNickName());
        assertEquals(email, MyApplication.getGlobalUserInfo().getEmail());

        // A new login screen with a stored login finishes by itself and starts the home screen.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(again::isFinishing);
        assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void forgotPasswordForKnownAndUnknownEmail() throws Exception {
        String email = newAccount();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forgetPwd_login).performClick();
        ForgetPwdActivity forget = openStarted(ForgetPwdActivity.class, next(login));
        int[] f = {R.id.et_emailInput_forgetPwd};
        int b = R.id.btn_finish_forgetPwd;
        expect(R.string.remind_input_email, forget, b, f, "");
        expect(R.string.remind_email_format_err, forget, b, f, "user");
        // An unknown email keeps the screen open; a registered one gets the sent-to-email toast
        // and closes it.
        expect(R.string.email_unregistered, forget, b, f, "no" + email);
        assertFalse(forget.isFinishing());
        expect(R.string.remind_newPwd_has_sent_to_email, forget, b, f, email);
        assertTrue(forget.isFinishing());
    }

    @Test
    public void changePasswordChecksWrongOldAndNextAutoLogin() throws Exception {
        String email = newAccount();
        PersonalSettingActivity setting = personalSetting(email);
        setting.findViewById(R.id.rl_change_pwd).performClick();
        ChangePwdActivity change = openStarted(ChangePwdActivity.class, next(setting));
        int[] f = {R.id.et_old_pwd, R.id.et_new_pwd, R.id.et_again_pwd};
        // The top bar's right button submits the change.
        int b = R.id.layout_rightBar_topCtrlBar;
        // Checks in order: empty old password, empty new one, 5 characters, new and repeat
        // differing, new equal to old, then a wrong old password.
        expect(R.string.old_pwd_hint, change, b, f, "", "secret2", "secret2");
        expect(R.string.new_pwd_hint, change, b, f, "secret1", "", "");
        expect(R.string.pwd_standard, change, b, f, "secret1", "12345", "12345");
        expect(R.string.change_pwd_error, change, b, f, "secret1", "secret2", "secret3");
        expect(R.string.change_pwd_same_error, change, b, f, "secret1", "secret1", "secret1");
        expect(R.string.old_pwd_tips, change, b, f, "wrong12", "secret2", "secret2");
        assertFalse(change.isFinishing());
        expect(R.string.change_pwd_success, change, b, f, "secret1", "secret2", "secret2");
        assertTrue(change.isFinishing());

        // The new password replaces the stored one locally, and the next login screen logs in with
        // it without typing.
        assertEquals("secret2", SharedPreferHelper.getInstance().GetUserLoginInfo()[1]);
        assertEquals("secret2", TableUser.getInstance().Query(email).getPwd());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(again::isFinishing);
        assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void personalSettingsNicknameAndPickedAvatarThenViewIt() throws Exception {
        // External storage is reported mounted for the picture steps.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PersonalSettingActivity setting = personalSetting(newAccount());
        // The first tap on the right button starts editing; the tap inside expect later saves.
        setting.findViewById(R.id.layout_rightBar_topCtrlBar).performClick();
        ImageView avatar = (ImageView) setting.findViewById(R.id.iv_userIcon_personalSetting);
        avatar.performClick();
        // Idling runs what the avatar tap posted before select_img is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        setting.findViewById(R.id.select_img).performClick();

        // The gallery answers with a picture; the crop app writes its result to the given output.
        Intent pick = next(setting);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 300-pixel PNG in the cache directory is returned as the gallery's pick.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = next(setting);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop intent names its output file; a 200-pixel JPEG written there is what the screen
        // should show.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(setting).receiveResult(crop, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        // Width 200, not 300, shows the avatar came from the cropped output rather than the picked
        // file.
        assertEquals(200, avatar.getDrawable().getIntrinsicWidth());

        ((EditText) setting.findViewById(R.id.et_userName_personalSetting)).setText("Renamed");
        // With no fields, expect only taps save and waits for the success toast.
        expect(R.string.save_successe, setting, R.id.layout_rightBar_topCtrlBar, new int[0]);
        assertEquals("Renamed", ((TextView) setting.findViewById(R.id.tv_userName_personalSetting)).getText().toString());
        String icon = MyApplication.getGlobalUserInfo().getIcon();
        // After saving, the icon is an http address.
        assertTrue(icon, icon.startsWith("http://"));

        avatar.performClick();
        PictureActivity viewer = openStarted(PictureActivity.class, next(setting));
        // The viewer gets that address as the icon extra and loads it until the 200-pixel picture
        // shows.
        assertEquals(icon, viewer.getIntent().getStringExtra("icon"));
        ImageView photo = (ImageView) viewer.findViewById(R.id.iv_photo);
        waitFor(() -> photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() == 200);
    }

    @Test
    public void personalSettingsNicknameChecksThenDefaultPicture() throws Exception {
        PersonalSettingActivity setting = personalSetting(newAccount());
        int b = R.id.layout_rightBar_topCtrlBar;
        int[] f = {R.id.et_userName_personalSetting};
        // A tap starts editing before each check; the tap inside expect then saves.
        setting.findViewById(b).performClick();
        // A blank nickname and a 16-character one are each refused with their own toast.
        expect(R.string.remind_nickName_can_not_empty, setting, b, f, " ");
        setting.findViewById(b).performClick();
        expect(R.string.userID_standard, setting, b, f, "A234567890123456");
        // Opens the avatar's choices, lets them show, and picks the default picture.
        Runnable pickDefault = () -> {
            setting.findViewById(R.id.iv_userIcon_personalSetting).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            setting.findViewById(R.id.back_to_default).performClick();
        };
        // A picture chosen, then the edit cancelled: saving no change later keeps the old picture.
        setting.findViewById(b).performClick();
        pickDefault.run();
        // The left button cancels the edit; then one tap starts editing and the next saves with
        // nothing changed.
        setting.findViewById(R.id.layout_leftBar_topCtrlBar).performClick();
        setting.findViewById(b).performClick();
        setting.findViewById(b).performClick();
        TextView right = (TextView) setting.findViewById(R.id.tv_rightText_topCtrlBar);
        // The right button's text returns to edit once that save is done.
        waitFor(() -> right.getText().toString().equals(RuntimeEnvironment.getApplication().getString(R.string.edit)));
        // A new account's icon is empty, and it still is.
        assertEquals("", MyApplication.getGlobalUserInfo().getIcon());
        setting.findViewById(b).performClick();
        pickDefault.run();
        // Saving with the default picture chosen sets the icon to an http address.
        expect(R.string.save_successe, setting, b, f, "Tester");
        assertTrue(MyApplication.getGlobalUserInfo().getIcon().startsWith("http://"));
    }

    @Test
    public void logOutAfterConfirmationOpensLoginWithoutAutoLogin() throws Exception {
        PersonalSettingActivity setting = personalSetting(newAccount());
        setting.findViewById(R.id.tv_userReload_personalSetting).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog logs out.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = next(setting);
        // The login screen starts with the task cleared, so earlier screens are dropped from the
        // back stack.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        LoginActivity login = openStarted(LoginActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idle();
        // It no longer logs in by itself, and the password field is empty.
        assertFalse(login.isFinishing());
        assertEquals("", ((EditText) login.findViewById(R.id.et_pwdInput_login)).getText().toString());
    }
}
