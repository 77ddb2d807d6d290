package com.cymetro.wifiswitch.http;

public interface RService {

	/**
	 * 添加体检数据
	 * 
	 * @param userId
	 * @param checkTime
	 * @param data1
	 *            血压
	 * @param data2
	 *            体重
	 */
	String addLoadData(int userId, String checkTime, String data1, String data2);
}
