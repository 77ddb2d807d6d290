/*
 * Holds one weather condition row: two numeric codes, a type, an icon name, and the condition's
 * Chinese and English names, all filled through setters. Only info_code and the two names can be
 * read back.
 */
package com.cymetro.wifiswitch.weather;

/**
 * One weather condition row of weather.db, with its English and Chinese names.
 */
public class CondInfo {
	private int unite_code;
	private int info_code;
	private int info_type;
	private String china_name;
	private String english_name;
	private String icon;

	public void setUnite_code(int unite_code) {
		this.unite_code = unite_code;
	}

	/**
	 * info_code is the only code with a getter, so it is the only code other classes can match a
	 * condition on.
	 */
	public int getInfo_code() {
		return info_code;
	}

	public void setInfo_code(int info_code) {
		this.info_code = info_code;
	}

	public void setInfo_type(int info_type) {
		this.info_type = info_type;
	}

	public String getChina_name() {
		return china_name;
	}

	public void setChina_name(String china_name) {
		this.china_name = china_name;
	}

	public String getEnglish_name() {
		return english_name;
	}

	public void setEnglish_name(String english_name) {
		this.english_name = english_name;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
