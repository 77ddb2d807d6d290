/*
 * Plain serializable settings for one timer: its slot number, timer type, switch state, clock and
 * date values, countdown values, an enable flag and its weekday selection.
 */
package com.cymetro.wifiswitch.entity;

import java.io.Serializable;

public class TimeInfo implements Serializable {

	private static final long serialVersionUID = -4884322815157638736L;

	public static final int MAXIMUM_OF_TIME = 6;
	
	public int NUM_OF_TIME; // 第几个时间
	public int TYPE_OF_TIMER; // 定时器类型
	public boolean status; // 定时器开关
	
	public int hour;//设置的小时
	public int min;//设置的分钟
	
	public int month;//设置的月份
    public int day;//设置的日期
    
	public int hour_After;//倒计时设置的小时
	public int min_After;//倒计时设置的分钟
	
	public int month_After;//倒计时设置的月份
	public int day_After;//倒计时设置的日期
	
	// 默认不启用
	public boolean isEnable = false;
	/**
	 * Creating a TimeInfo builds a WeekDaysInfo, which loads day-name string resources.
	 */
	public WeekDaysInfo weekdays = new WeekDaysInfo();
		
}
