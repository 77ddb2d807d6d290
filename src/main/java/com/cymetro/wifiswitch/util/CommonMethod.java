/*
 * Static helpers for input checks, app-level lookups through MyApplication.mContext, array
 * rotation, and building a readable schedule description from a WeekDaysInfo. The context-based
 * helpers need MyApplication.mContext to be set before they are called.
 */
package com.cymetro.wifiswitch.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cymetro.wifiswitch.MyApplication;
import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.entity.WeekDaysInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonMethod {
	
	/**
	 * The empty string is rejected up front. Otherwise the whole string must match, as in
	 * a.b@c-d.com: word characters joined by -, + or . before the @, and a dotted domain after it.
	 */
	public static boolean IsEmail(String email) {
		if ("".equals(email))
			return false;
		Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"); // 复杂匹配

		Matcher m = p.matcher(email);
		return m.matches();
	}
	
	/**
	 * True only for exactly 11 characters that begin with 1 and are all ASCII digits. For example,
	 * 12345678901 passes, while 1234567890a or any 10-character string fails.
	 */
	public static boolean IsPhoneNumb(String phoneNumb)
	{
        if (!"".equals(phoneNumb) )
        {
            if (phoneNumb.length() == 11 && phoneNumb.startsWith("1"))
            {
                char[] code = phoneNumb.toCharArray();
                for (char c : code) {
                    if (c < '0' || c > '9')
                        return false;
                }
            }
            else
                return false;
        }
        else
            return false;

        return true;
	}
	
	/**
	 * The declared Exception carries PackageManager.NameNotFoundException if the package lookup
	 * fails.
	 */
	public static String GetAppNowVersionName() throws Exception
	{
		PackageManager pm = MyApplication.mContext.getPackageManager();
		// 获取当前应用的版本信息
		PackageInfo pinfo;
		pinfo = pm.getPackageInfo(MyApplication.mContext.getPackageName(), 0);
		
		return pinfo.versionName;
	}
	
	public static String getStringByResId(int id) {
		return MyApplication.mContext.getString(id);
	}
	
	/**
	 * Rotates the array left by one place, in place, and returns the same array: [a, b, c] becomes
	 * [b, c, a]. An empty array throws on temp[0].
	 */
	public static Object[] moveBitToLeft(Object[] temp) {
		Object object = temp[0];
		for (int i = 0; i < temp.length - 1; i++) {
			temp[i] = temp[i + 1];
		}
		temp[temp.length - 1] = object;
		return temp;
	}
	
	public static String GetTimerTaskDiscribe(WeekDaysInfo weekDaysInfo)
	{
		
		if(weekDaysInfo == null)
			return CommonMethod.getStringByResId(R.string.period);
		else
		{
			String sDescbibe = "";
			if (weekDaysInfo.isCycle)
				sDescbibe = getStringByResId(R.string.repeat) + " ";
			else
				sDescbibe = getStringByResId(R.string.execute_only_once) + " ";
			
			// Workday is tested before every day, so a set that matches both is described as
			// workday.
			if(weekDaysInfo.isWorkDay())
				return sDescbibe + getStringByResId(R.string.workday);
			else if(weekDaysInfo.isEveryDay())
				return sDescbibe + getStringByResId(R.string.everyday);
			else
			{
				for(int i = 0; i < weekDaysInfo.weekDays.size(); i++)
				{
					if(weekDaysInfo.weekDays.get(i).checkStatus)
					{
						sDescbibe += weekDaysInfo.weekDays.get(i).sDayName + ",";
					}
				}
				
				// Drops the last character. With Mon and Wed checked, the text ends "Mon,Wed"
				// without the trailing comma; with nothing checked, it trims the space after the
				// prefix instead.
				return sDescbibe.substring(0, sDescbibe.length()-1);
			}
		}
	}
}
