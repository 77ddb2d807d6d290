/*
 * Maps weather condition codes from three sources (China, Yahoo, Baidu, chosen by the TYPE_
 * constants) to one CondInfo record read from weather.db. Each query runs one parameterised
 * SELECT, copies the first matching row into a new CondInfo and returns null when nothing matches.
 * The queryUnknownWeather pair turns a failed lookup into a lookup of a fixed fallback code for
 * each source. Every query reads through the static instance that getInstance builds, so
 * getInstance must run before any query. onCreate and onUpgrade do nothing, so the tables read
 * here must already exist in the database file.
 */
package com.cymetro.wifiswitch.weather;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cymetro.wifiswitch.MyApplication;

//统一各家的天气数据库
public class WeatherDBHelper extends SQLiteOpenHelper{
	
	/**
	 * Created lazily by getInstance with the application context; the synchronized getter makes
	 * concurrent first callers share one helper.
	 */
	private static WeatherDBHelper helper = null;
	
	public static final int DATABASE_VERSION = 1;									//数据库的当前版本号
	/**
	 * These values are matched against the info_type column of UniteInfo and stamped into
	 * CondInfo.info_type by the per-source queries.
	 */
	public static final int TYPE_CHINA = 0;
	public static final int TYPE_YAHOO = 1;
	public static final int TYPE_BD = 2;
	
	public synchronized static WeatherDBHelper getInstance(){
		if (helper == null) {
			helper = new WeatherDBHelper(MyApplication.mContext);
		}
		return helper;
	}

	public WeatherDBHelper(Context context) {
		super(context,"weather.db", null, DATABASE_VERSION);
	}

	
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 通过统一编码查询唯一的天气信息
	 * @param info_code		信息码
	 * @param info_type		信息类型
	 * @return	CondInfo -> 返回统一的天气信息类
	 */
	public CondInfo queryUniteWeather(int info_code,int info_type){
		CondInfo condInfo = null;
		// Reads through the shared instance's database rather than this object's; the two integers
		// are passed as string bind arguments, as rawQuery takes them.
		SQLiteDatabase database = helper.getWritableDatabase();
		String sql = "SELECT unite_code, china_name, english_name, icon FROM UniteInfo WHERE info_code=? and info_type=?";
		Cursor cursor = database.rawQuery(sql, new String[]{info_code+"",info_type+""});
		// Only the first row is used, so duplicate info_code/info_type pairs resolve to whichever
		// row SQLite returns first; no row leaves the result null.
		if (cursor.moveToFirst()) {
			condInfo = new CondInfo();
			condInfo.setUnite_code(cursor.getInt(0));
			condInfo.setInfo_code(info_code);
			condInfo.setInfo_type(info_type);
			condInfo.setChina_name(cursor.getString(1));
			condInfo.setEnglish_name(cursor.getString(2));
			condInfo.setIcon(cursor.getString(3));
		}
		// Closed on both the match and no-match paths; the database itself stays open for later
		// queries.
		cursor.close();
		return condInfo;
	}

	public CondInfo queryBDWeather(int code){
		CondInfo condInfo = null;
		SQLiteDatabase database = helper.getWritableDatabase();
		String sql = "SELECT code, china_name, english_name, icon FROM BaiduInfo WHERE code=?";
		Cursor cursor = database.rawQuery(sql, new String[]{code+""});
		if (cursor.moveToFirst()) {
			condInfo = new CondInfo();
			// The per-source tables carry no unified code, so the source's own code fills both
			// unite_code and info_code, and the type is fixed to TYPE_BD.
			condInfo.setUnite_code(code);
			condInfo.setInfo_code(code);
			condInfo.setInfo_type(TYPE_BD);
			condInfo.setChina_name(cursor.getString(1));
			condInfo.setEnglish_name(cursor.getString(2));
			condInfo.setIcon(cursor.getString(3));
		}
		cursor.close();
		return condInfo;
	}
	
	/**
	 * 通过雅虎编码查询唯一的天气信息
	 * @param code		信息码
	 * @return	CondInfo	返回统一的天气信息类
	 */
	public CondInfo queryYahooWeather(int code){
		CondInfo condInfo = null;
		SQLiteDatabase database = helper.getWritableDatabase();
		String sql = "SELECT code, china_name, english_name, icon FROM YahooInfo WHERE code=?";
		Cursor cursor = database.rawQuery(sql, new String[]{code+""});
		if (cursor.moveToFirst()) {
			condInfo = new CondInfo();
			// Same shape as the Baidu query, but reads YahooInfo and stamps TYPE_YAHOO.
			condInfo.setUnite_code(code);
			condInfo.setInfo_code(code);
			condInfo.setInfo_type(TYPE_YAHOO);
			condInfo.setChina_name(cursor.getString(1));
			condInfo.setEnglish_name(cursor.getString(2));
			condInfo.setIcon(cursor.getString(3));
		}
		cursor.close();
		return condInfo;
	}
	
	/**
	 * 通过中国天气编码查询统一的天气
	 * @param code		信息码
	 * @return	CondInfo	返回统一的天气信息类
	 */
	public CondInfo queryChinaWeather(int code){
		CondInfo condInfo = null;
		SQLiteDatabase database = helper.getWritableDatabase();
		String sql = "SELECT code, china_name, english_name, icon FROM ChinaInfo WHERE code=?";
		Cursor cursor = database.rawQuery(sql, new String[]{code+""});
		if (cursor.moveToFirst()) {
			condInfo = new CondInfo();
			// Same shape again, reading ChinaInfo and stamping TYPE_CHINA.
			condInfo.setUnite_code(code);
			condInfo.setInfo_code(code);
			condInfo.setInfo_type(TYPE_CHINA);
			condInfo.setChina_name(cursor.getString(1));
			condInfo.setEnglish_name(cursor.getString(2));
			condInfo.setIcon(cursor.getString(3));
		}
		cursor.close();
		return condInfo;
	}
	
	//==========================================================================================================
	//=============================	以下是查询数据库，没有信息返回查询未知类型  ================================
	//==========================================================================================================
	
	/**
	 * 通过天气类型查询未知天气信息
	 * @param type	信息类型
	 * @param isUniteQuery	是否使用统一编码来查询对应的天气信息
	 * @return	CondInfo	返回统一的天气信息类
	 */
	public CondInfo queryUnknownWeather(int type,boolean isUniteQuery){
		CondInfo condInfo = null;
		// Unified path: the fallback code is looked up in UniteInfo together with its source type;
		// an unrecognised type becomes China, so type 7 is queried as code 99 with TYPE_CHINA.
		if (isUniteQuery) {
			int wantedCode = 0;
			switch(type){
			case TYPE_CHINA:
				wantedCode = 99;
				break;
			case TYPE_YAHOO:
				wantedCode = 3200;
				break;
			case TYPE_BD:
				wantedCode = 999;
				break;
			default:
				wantedCode = 99;
				type = TYPE_CHINA;
				break;
			}
			condInfo = queryUniteWeather(wantedCode, type);
		}else{
			// Per-source path: delegates to the private overload, which uses the same fallback
			// codes against the source's own table.
			condInfo = queryUnknownWeather(type);
		}
		return condInfo;
	}
	
	/**
	 * 通过天气类型查询对应的未知天气
	 * @param type	信息类型，如中国天气	0，雅虎天气		1
	 * @return	CondInfo -> 统一编码的信息类
	 */
	private CondInfo queryUnknownWeather(int type){
		CondInfo condInfo = null;
		switch (type) {
		case TYPE_CHINA:
			condInfo = queryChinaWeather(99);
			break;
		case TYPE_YAHOO:
			condInfo = queryYahooWeather(3200);
			break;
		case TYPE_BD:
			condInfo = queryBDWeather(999);
			break;
		default:
			// Unrecognised type values read China's table, matching the default of the unified
			// path.
			condInfo = queryChinaWeather(99);
			break;
		}
		return condInfo;
	}
}
