/*
 * Stores and reads app settings through Android SharedPreferences, using the application context
 * held in MyApplication.mContext, so that field must be set before any method runs. Three
 * preference files are used: one for the first-run and first-login flags plus saved login
 * credentials, one for the saved Wi-Fi SSID and password, and one for global switches. Every
 * setter writes with commit(), which writes synchronously before returning, and every getter
 * supplies a default when the key has never been written.
 */
package com.cymetro.wifiswitch.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.cymetro.wifiswitch.MyApplication;

import java.util.HashMap;

public class SharedPreferHelper {
    private static SharedPreferHelper instance;
    /**
     * Preference file shared by the first-run flag, the first-login flag and the login credential
     * keys.
     */
    private final String LOGIN_USER_INFO = "LOGIN_USER_INFO";
    /**
     * These key strings are the names stored on the device, so changing the text of any of them
     * loses values already saved under the old text.
     */
    private final String IS_FRIST_RUN = "IS_FRIST_RUN";
    private final String IS_FRIST_LOGIN = "IS_FRIST_LOGIN";
    private final String LOGIN_USER_ID = "LOGIN_USER_ID";
    private final String LOGIN_USER_PWD = "LOGIN_USER_PWD";

    private final String WIFI_CONFIGURE = "WIFI_CONFIGURE";
    private final String WIFI_CONFIGURE_SSID = "WIFI_CONFIGURE_SSID";
    private final String WIFI_CONFIGURE_PSW = "WIFI_CONFIGURE_PSW";

    private final String GLOBAL_CONFIGURE = "GLOBAL_CONFIGURE";
    private final String AUTO_SYNC_BY_WIFI = "AUTO_SYNC_BY_WIFI";
    private final String IS_LOCAL_URL_FLAG = "IS_LOCAL_URL_FLAG";

    /**
     * Creates the shared instance on first call; the instance holds only constant key names.
     */
    public static SharedPreferHelper getInstance() {
        if (instance == null) {
            instance = new SharedPreferHelper();
        }
        return instance;
    }

    /**
     * Defaults to true until SetFirstRunFlag writes a value, so a fresh install reports a first
     * run.
     */
    public boolean IsFristRun() {
        SharedPreferences sp = MyApplication.mContext.getSharedPreferences(LOGIN_USER_INFO, Context.MODE_PRIVATE);
        return sp.getBoolean(IS_FRIST_RUN, true);
    }

    public void SetFirstRunFlag(boolean flag) {
        SharedPreferences sp = MyApplication.mContext.getSharedPreferences(LOGIN_USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean(IS_FRIST_RUN, flag);
        e.commit();
    }

    /**
     * Also defaults to true, and becomes false either through SetFirstLoginFlag or as a side
     * effect of SaveUserLoginInfo.
     */
    public boolean IsFristLogin() {
        SharedPreferences sp = MyApplication.mContext.getSharedPreferences(LOGIN_USER_INFO, Context.MODE_PRIVATE);
        return sp.getBoolean(IS_FRIST_LOGIN, true);
    }

    public void SetFirstLoginFlag(boolean flag) {
        SharedPreferences sp = MyApplication.mContext.getSharedPreferences(LOGIN_USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean(IS_FRIST_LOGIN, flag);
        e.commit();
    }

    /**
     * Clears the first-login flag in the same commit as the credentials, so afterwards
     * IsFristLogin returns false without a separate call.
     */
    public void SaveUserLoginInfo(String userID, String pwd) {
        SharedPreferences sp = MyApplication.mContext.getSharedPreferences(LOGIN_USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString(LOGIN_USER_ID, userID);
        e.putString(LOGIN_USER_PWD, pwd);
        e.putBoolean(IS_FRIST_LOGIN, false);
        e.commit();
    }

    /**
     * Returns the user ID at index 0 and the password at index 1, each falling back to an empty
     * string when never saved.
     */
    public String[] GetUserLoginInfo() {
        String[] str = new String[2];
        SharedPreferences sp = MyApplication.mContext.getSharedPreferences(LOGIN_USER_INFO, Context.MODE_PRIVATE);
        str[0] = sp.getString(LOGIN_USER_ID, "");
        str[1] = sp.getString(LOGIN_USER_PWD, "");
        return str;
    }

    public void SaveWifiConfigure(String ssid, String pwd) {
        SharedPreferences sp = MyApplication.mContext.getSharedPreferences(WIFI_CONFIGURE, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString(WIFI_CONFIGURE_SSID, ssid);
        e.putString(WIFI_CONFIGURE_PSW, pwd);
        e.commit();
    }

    /**
     * Returns a one-entry map keyed by the SSID with the password as its value; when nothing was
     * saved, both key and value fall back to the empty default.
     */
    public HashMap<String, String> GetWifiConfigure() {
        HashMap<String, String> map = new HashMap<String, String>();
        SharedPreferences sp = MyApplication.mContext.getSharedPreferences(WIFI_CONFIGURE, Context.MODE_PRIVATE);
        String ssid = sp.getString(WIFI_CONFIGURE_SSID, "");
        String pwd = sp.getString(WIFI_CONFIGURE_PSW, "");
        map.put(ssid, pwd);
        return map;
    }

    /**
     * Defaults to true when the flag has never been set.
     */
    public boolean IsAutoSyncByWifi() {
        SharedPreferences sp = MyApplication.mContext.getSharedPreferences(GLOBAL_CONFIGURE, Context.MODE_PRIVATE);
        return sp.getBoolean(AUTO_SYNC_BY_WIFI, true);
    }

    public void SetAutoSyncByWifi(boolean flag) {
        SharedPreferences sp = MyApplication.mContext.getSharedPreferences(GLOBAL_CONFIGURE, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean(AUTO_SYNC_BY_WIFI, flag);
        e.commit();
    }

    /**
     * Defaults to false when never set, the opposite of the auto-sync flag's default.
     */
    public boolean IsLocalUrl() {
        SharedPreferences sp = MyApplication.mContext.getSharedPreferences(GLOBAL_CONFIGURE, Context.MODE_PRIVATE);
        return sp.getBoolean(IS_LOCAL_URL_FLAG, false);
    }

    public void SetLocalUrlFlag(boolean flag) {
        SharedPreferences sp = MyApplication.mContext.getSharedPreferences(GLOBAL_CONFIGURE, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean(IS_LOCAL_URL_FLAG, flag);
        e.commit();
    }
}
