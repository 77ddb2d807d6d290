/*
 * Compares an open time with a close time by converting each to minutes since midnight.
 */
package com.cymetro.wifiswitch.util;

/**
 * 比较开启关闭定时的时间
 */
public class OpenCloseUtil {

    public static boolean openOrclose(int iHour_openTime,
                                      int iMin_openTime, int iHour_closeTime, int iMin_closeTime) {
        // For example, 8:30 gives 510 and 9:00 gives 540, and 510 < 540 returns true. Equal times
        // return false.
        int opentime = iHour_openTime * 60 + iMin_openTime;
        int closetime = iHour_closeTime * 60 + iMin_closeTime;
        if (opentime < closetime) {
            return true;
        } else {
            return false;
        }

    }

}
