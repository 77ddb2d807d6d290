package com.cymetro.wifiswitch.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Local date and time values. Weeks start on Sunday, as the plug counts them; week 1 is the one holding 1 January.
 */
public final class DateTimeUtil {

	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** 1..12 */
	public static int getCurrentMouth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getCurrentWeek() {
		return weekOf(Calendar.getInstance());
	}

	/** Sunday = 1 ... Saturday = 7 */
	public static int getCurrentDayOfWeek() {
		return dayOfWeek(Calendar.getInstance());
	}

	public static int getCurrentDayOfMonth() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	public static int getWeekNumbOfCurrentYear() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.MONTH, Calendar.DECEMBER);
		c.set(Calendar.DAY_OF_MONTH, 31);
		return weekOf(c);
	}

	public static int getCurrent24Hour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	public static int getCurrentMinute() {
		return Calendar.getInstance().get(Calendar.MINUTE);
	}

	/** {hour 0..23, minute} */
	public static int[] getNowHourMin() {
		Calendar c = Calendar.getInstance();
		return new int[]{c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
	}

	/** "HH:mm" to {hour, minute} */
	public static int[] getHourMin(String time) {
		String[] s = time.split(":");
		return new int[]{Integer.parseInt(s[0].trim()), Integer.parseInt(s[1].trim())};
	}

	/** The phone's offset from UTC in minutes, as 2 bytes, big-endian, signed. */
	public static byte[] getZoneDValue() {
		int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
		return new byte[]{(byte) (minutes >> 8), (byte) minutes};
	}

	private static int dayOfWeek(Calendar c) {
		return c.get(Calendar.DAY_OF_WEEK);
	}

	private static int weekOf(Calendar c) {
		Calendar first = (Calendar) c.clone();
		first.set(Calendar.DAY_OF_YEAR, 1);
		return (c.get(Calendar.DAY_OF_YEAR) - 1 + dayOfWeek(first) - 1) / 7 + 1;
	}
}
