/*
 * Reads the installed app's version name. It decides whether a server version is newer by
 * comparing the first three dot-separated numbers in order.
 */
package com.cymetro.wifiswitch.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionUtils {
    /**
     * 获取app版本号
     */
    public static String getVersionName(Context context) {
        // Returned unchanged, as an empty string, when the package lookup fails.
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 比较版本是否需要升级
     *
     * @param nowVersion 本地版本
     * @param newVersion 服务器版本
     */
    public static boolean comparaAppVersion(String nowVersion, String newVersion) {
        // Each version needs at least three numeric parts. Fewer parts throw
        // ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException. Parts
        // after the third are ignored.
        String[] versionFromServer = newVersion.split("\\.");
        String[] versionFromLocal = nowVersion.split("\\.");
        boolean isUpdate = false;

        // Parts are compared as integers, not as text, so server 1.2.10 against local 1.2.9
        // returns true. An equal or older server version returns false.
        if (Integer.parseInt(versionFromServer[0]) > Integer.parseInt(versionFromLocal[0])) {
            isUpdate = true;
        } else if (Integer.parseInt(versionFromServer[0]) == Integer.parseInt(versionFromLocal[0])) {
            if (Integer.parseInt(versionFromServer[1]) > Integer.parseInt(versionFromLocal[1])) {
                isUpdate = true;
            } else if (Integer.parseInt(versionFromServer[1]) == Integer.parseInt(versionFromLocal[1])) {
                if (Integer.parseInt(versionFromServer[2]) > Integer.parseInt(versionFromLocal[2])) {
                    isUpdate = true;
                }
            }
        }

        return isUpdate;
    }
}
