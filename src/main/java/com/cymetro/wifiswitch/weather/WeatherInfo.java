/*
 * Holds one weather result as plain fields with a getter and setter for each: city, date, week and
 * condition names in two language forms, the Yahoo WOEID, low and high temperatures on two scales,
 * a condition code and a PM2.5 value. WeatherHelper fills an instance field by field while parsing
 * and then posts it as one event. Nothing keeps paired fields in step, so each writer sets both
 * members of a pair itself.
 */
package com.cymetro.wifiswitch.weather;

public class WeatherInfo {
	private String eCity;					//英文名
	private String zCity;					//中文名
	private String eDate;
	private String zDate;
	private String woeid;
	
	private String eWeek;					//英文星期几
	private String zWeek;					//中文星期几
	private int cLow;
	private int cHigh;
	private int fLow;
	private int fHigh;
	private String eWeather;			//英文天气
	private String zWeather;			//中文天气
	private int weatherCode;
	private int pm25Value;
	/**
	 * Every string starts as "" and every number as 0, so a check such as
	 * TextUtils.isEmpty(geteWeek()) can tell an unset field without a null test; weatherCode is
	 * not assigned here and keeps the int default of 0.
	 */
	public WeatherInfo(){
		eCity = "";
		zCity = "";
		eDate = "";
		zDate = "";
		woeid = "";
		eWeek = "";
		zWeek = "";
		cLow = 0;		//摄氏度
		cHigh = 0;		//摄氏度
		fLow = 0;		//华氏温度
		fHigh = 0;		//华氏温度
		eWeather = "";
		zWeather = "";
		pm25Value = 0;
	}
	
	/**
	 * Expects a lowercase three-letter abbreviation: "mon" through "sun" become Chinese day names,
	 * and any other value, including "Mon", is returned unchanged, so the result is never null for
	 * a non-null argument; passing null throws.
	 */
	public String changeWeek(String week){
		if (week.equals("mon")) {
			week = "星期一";
		}else if(week.equals("tue")){
			week = "星期二";
		}else if(week.equals("wed")){
			week = "星期三";
		}else if(week.equals("thu")){
			week = "星期四";
		}else if(week.equals("fri")){
			week = "星期五";
		}else if(week.equals("sat")){
			week = "星期六";
		}else if(week.equals("sun")){
			week = "星期日";
		}
		return week;
	}
	
	public int getWeatherCode() {
		return weatherCode;
	}
	/**
	 * Receives the info_code of the matched CondInfo, which for a fallback match is the code of
	 * the unknown-weather row rather than the feed's own code.
	 */
	public void setWeatherCode(int weatherCode) {
		this.weatherCode = weatherCode;
	}
	public String geteCity() {
		return eCity;
	}
	public void seteCity(String eCity) {
		this.eCity = eCity;
	}
	public String getzCity() {
		return zCity;
	}
	public void setzCity(String zCity) {
		this.zCity = zCity;
	}
	public String geteDate() {
		return eDate;
	}
	public void seteDate(String eDate) {
		this.eDate = eDate;
	}
	public String getzDate() {
		return zDate;
	}
	public void setzDate(String zDate) {
		this.zDate = zDate;
	}
	public String getWoeid() {
		return woeid;
	}
	public void setWoeid(String woeid) {
		this.woeid = woeid;
	}
	public String geteWeek() {
		return eWeek;
	}
	public void seteWeek(String eWeek) {
		this.eWeek = eWeek;
	}
	public String getzWeek() {
		return zWeek;
	}
	public void setzWeek(String zWeek) {
		this.zWeek = zWeek;
	}
	public int getcLow() {
		return cLow;
	}
	/**
	 * Stores only the Celsius value; fLow is not recomputed, so callers set both, as getWeatherXml
	 * does.
	 */
	public void setcLow(int cLow) {
		this.cLow = cLow;
	}
	public int getcHigh() {
		return cHigh;
	}
	/**
	 * Like setcLow, this leaves fHigh untouched.
	 */
	public void setcHigh(int cHigh) {
		this.cHigh = cHigh;
	}
	public int getfLow() {
		return fLow;
	}
	public void setfLow(int fLow) {
		this.fLow = fLow;
	}
	public int getfHigh() {
		return fHigh;
	}
	public void setfHigh(int fHigh) {
		this.fHigh = fHigh;
	}
	public String geteWeather() {
		return eWeather;
	}
	public void seteWeather(String eWeather) {
		this.eWeather = eWeather;
	}
	public String getzWeather() {
		return zWeather;
	}
	public void setzWeather(String zWeather) {
		this.zWeather = zWeather;
	}
	
	public int getPm25Value() {
		return pm25Value;
	}

	public void setPm25Value(int pm25Value) {
		this.pm25Value = pm25Value;
	}

	@Override
	public String toString() {
		// Debug text listing every field; pm25Value is printed inside quotes like the string
		// fields although it is an int.
		return "WeatherInfo{" +
				"eCity='" + eCity + '\'' +
				", zCity='" + zCity + '\'' +
				", eDate='" + eDate + '\'' +
				", zDate='" + zDate + '\'' +
				", woeid='" + woeid + '\'' +
				", eWeek='" + eWeek + '\'' +
				", zWeek='" + zWeek + '\'' +
				", cLow=" + cLow +
				", cHigh=" + cHigh +
				", fLow=" + fLow +
				", fHigh=" + fHigh +
				", eWeather='" + eWeather + '\'' +
				", zWeather='" + zWeather + '\'' +
				", weatherCode=" + weatherCode +
				", pm25Value='" + pm25Value + '\'' +
				'}';
	}
}
