/*
 * Holds the app update offer read from a server JSON object and decides whether it is newer than
 * the installed version. The JSON constructor fills only the newApp_* fields, so the installed
 * version must be given through setNowApp_versionName before the no-argument comparaAppVersion is
 * called. That method guards against empty versions and hands the real work to the two-argument
 * form. Both comparison methods store their result in isAppNeedUpgrade, so the flag holds whatever
 * the last comparison decided.
 */
package com.cymetro.wifiswitch.entity;

import org.json.JSONObject;

public class AppUpgradeInfo extends BaseEntity {

	private static final long serialVersionUID = -4071339777789746163L;

	/**
	 * Not read from JSON; it stays "" until set, and while it is empty comparaAppVersion() returns
	 * false.
	 */
	private String nowApp_versionName = "";			// 现在版本名
	private boolean isAppNeedUpgrade = false;		// 是否需要更新
	/**
	 * Defaults to true; nothing in this class reads or changes it apart from its accessors.
	 */
	private boolean isNeedToRemindUpgrade = true;	// 是否需要提醒用户更新
	
	private String newApp_publicTime = "";			// 发布时间
	private String newApp_updateDescribe = ""; 		// 更新描述
	private String newApp_downloadURL = "";			// 下载地址
	private String newApp_fileName = "";			// 文件名
	/**
	 * -1 is the value before any JSON is read; the JSON constructor replaces it with whatever
	 * getJsonInt gives for "type", and fileSize likewise for "size".
	 */
	private int newApp_fileType = -1; 				// 文件类型
	private int newApp_fileSize = -1;				// 文件大小
	private String newApp_versionName = ""; 		// 新版本名

	public AppUpgradeInfo(){
	}
	
	/**
	 * Maps the server keys pubTime, updateDesc, downloadURL, fileName, type, size and version onto
	 * the newApp_* fields; nowApp_versionName and both flags keep their defaults.
	 */
	public AppUpgradeInfo(JSONObject json){		
		newApp_publicTime = getJsonString(json, "pubTime");			// 发布时间
		newApp_updateDescribe = getJsonString(json, "updateDesc"); 	// 更新描述
		newApp_downloadURL = getJsonString(json, "downloadURL");	// 下载地址
		newApp_fileName = getJsonString(json, "fileName");			// 文件名
		newApp_fileType = getJsonInt(json, "type"); 				// 文件类型
		newApp_fileSize = getJsonInt(json, "size");					// 文件大小
		newApp_versionName = getJsonString(json, "version"); 		// 新版本名		
	}
	
	public String getNowApp_versionName() {
		return nowApp_versionName;
	}
	
	public void setNowApp_versionName(String nowApp_versionName) {
		this.nowApp_versionName = nowApp_versionName;
	}
	
	public boolean isAppNeedUpgrade() {
		return isAppNeedUpgrade;
	}
	
	public void setAppNeedUpgrade(boolean isAppNeedUpgrade) {
		this.isAppNeedUpgrade = isAppNeedUpgrade;
	}

	public boolean isNeedToRemindUpgrade() {
		return isNeedToRemindUpgrade;
	}
	
	public void setNeedToRemindUpgrade(boolean isNeedToRemindUpgrade) {
		this.isNeedToRemindUpgrade = isNeedToRemindUpgrade;
	}

	public String getNewApp_publicTime() {
		return newApp_publicTime;
	}
	
	public void setNewApp_publicTime(String newApp_publicTime) {
		this.newApp_publicTime = newApp_publicTime;
	}
		
	public String getNewApp_updateDescribe() {
		return newApp_updateDescribe;
	}
	
	public void setNewApp_updateDescribe(String newApp_updateDescribe) {
		this.newApp_updateDescribe = newApp_updateDescribe;
	}
    
	public String getNewApp_downloadURL() {
		return newApp_downloadURL;
	}
	
	public void setNewApp_downloadURL(String newApp_downloadURL) {
		this.newApp_downloadURL = newApp_downloadURL;
	}
    
	public String getNewApp_fileName() {
		return newApp_fileName;
	}
	
	public void setNewApp_fileName(String newApp_fileName) {
		this.newApp_fileName = newApp_fileName;
	}
   
	public int getNewApp_fileType() {
		return newApp_fileType;
	}
	
	public void setNewApp_fileType(int newApp_fileType) {
		this.newApp_fileType = newApp_fileType;
	}
  
	public int getNewApp_fileSize() {
		return newApp_fileSize;
	}
	
	public void setNewApp_fileSize(int newApp_fileSize) {
		this.newApp_fileSize = newApp_fileSize;
	}
 
	public String getNewApp_versionName() {
		return newApp_versionName;
	}
	
	public void setNewApp_versionName(String newApp_versionName) {
		this.newApp_versionName = newApp_versionName;
	}
	
	/**
	 * 比较两个app版本，需要更新返回true，不需要返回false
	 * @return
	 * @throws Exception
	 */
	public boolean comparaAppVersion() throws Exception{
		// An empty installed or offered version counts as no update, and the flag is cleared here
		// without reaching the number parsing.
		if( "".equals(nowApp_versionName) || 
			"".equals(newApp_versionName)){
			isAppNeedUpgrade = false;
			return false;
		}
		isAppNeedUpgrade = comparaAppVersion(nowApp_versionName, newApp_versionName);
		return isAppNeedUpgrade;
	}
	
	/**
	 * 比较两个app版本，需要更新返回true，不需要返回false
	 * @param nowApp_version
	 * @param newApp_version
	 * @return
	 * @throws Exception
	 */
	public boolean comparaAppVersion(String nowApp_version, String newApp_version) throws Exception{
		// split takes a regex, so the dot is escaped; "1.10.2" gives "1", "10" and "2", and
		// because segments are compared as numbers, 10 beats 9.
		String[] apkVersionStr = newApp_version.split("\\.");			// 服务端版本号
		String[] mainApkVersionStr = nowApp_version.split("\\.");		// 本机版本号
		
		// 版本号以点分隔，如1.0.0，逐段比较前三段
		boolean isUpdate = false;
		
		if (Integer.parseInt(apkVersionStr[0]) > Integer.parseInt(mainApkVersionStr[0])){
			isUpdate = true;
		}else if (Integer.parseInt(apkVersionStr[0]) == Integer.parseInt(mainApkVersionStr[0])){
			if (Integer.parseInt(apkVersionStr[1]) > Integer.parseInt(mainApkVersionStr[1])){
				isUpdate = true;
			}else if (Integer.parseInt(apkVersionStr[1]) == Integer.parseInt(mainApkVersionStr[1])){
				// Equal third segments mean the same version as far as this check reads, so no
				// update.
				if (Integer.parseInt(apkVersionStr[2]) > Integer.parseInt(mainApkVersionStr[2])){
					isUpdate = true;
				}else{
					isUpdate = false;
				}				
			}
		}
		
		// Written even when the versions come in as arguments, which overwrites the result of any
		// earlier comparison.
		isAppNeedUpgrade = isUpdate;
		return isUpdate;
	}
	
}
