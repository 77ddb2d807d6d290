/*
 * Holds a firmware update offer for one module and decides whether it is newer than the module's
 * current version. The JSON constructor fills only the offered version, the download URL and the
 * type. mac, name and nowVersion come through setters, and nowVersion must be set before the
 * no-argument comparaAppVersion, which otherwise returns false. Unlike the app check, this one
 * compares four segments and turns any parse error into false instead of throwing.
 */
package com.cymetro.wifiswitch.entity;

import org.json.JSONObject;

public class FirmwareUpgradeInfo extends BaseEntity {

	private static final long serialVersionUID = -402545475439998962L;

	private String mac = "";			// 模块mac
	private String name = "";			// 模块名字
	private String nowVersion = "";		// 现在版本名
	private String downUrl = "";		// 下载地址
	
	private String newVersion = "";		// 要刷的版本
	private int type = -1;				// 固件类型
	/**
	 * Holds the result of the last comparison; the no-argument check writes it on every call.
	 */
	private boolean isNeedUpgrade = false;
	
	public FirmwareUpgradeInfo(){
		
	}
	
	/**
	 * Reads the keys version, downloadURL and type; the other fields keep their defaults.
	 */
	public FirmwareUpgradeInfo(JSONObject json){
		newVersion = getJsonString(json, "version");				// 要刷的版本
		downUrl = getJsonString(json, "downloadURL");				// 下载地址
		type = getJsonInt(json, "type");							// 固件类型		
	}
	
	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNowVersion() {
		return nowVersion;
	}

	public void setNowVersion(String nowVersion) {
		this.nowVersion = nowVersion;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}
	
	public String getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}
	
	public boolean isNeedUpgrade() {
		return isNeedUpgrade;
	}
	
	public void setNeedUpgrade(boolean isNeedUpgrade) {
		this.isNeedUpgrade = isNeedUpgrade;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * 比较两个固件版本，需要更新返回true，不需要返回false
	 * @return
	 */
	public boolean comparaAppVersion(){
		if( "".equals(nowVersion) || 
			"".equals(newVersion)){
			isNeedUpgrade = false;
			return false;
		}
		// If parsing fails, the two-argument method returns false, and this line still writes that
		// false into the flag.
		isNeedUpgrade = comparaAppVersion(nowVersion, newVersion);
		return isNeedUpgrade;
	}
	
	/**
	 * 比较两个固件版本，需要更新返回true，不需要返回false，解析失败也返回false
	 * @param nowApp_version
	 * @param newApp_version
	 * @return
	 */
	public boolean comparaAppVersion(String nowApp_version, String newApp_version) {
		// Any parse or index error is caught, printed and returned as false; on that path this
		// method leaves isNeedUpgrade as it was.
		try {
			String[] apkVersionStr = newApp_version.split("\\.");			// 服务端版本号
			String[] mainApkVersionStr = nowApp_version.split("\\.");		// 本机版本号
			
			// 版本号以点分隔，逐段比较前四段
			boolean isUpdate = false;
			if (Integer.parseInt(apkVersionStr[0]) > Integer.parseInt(mainApkVersionStr[0])){
				isUpdate = true;
			}
			else if (Integer.parseInt(apkVersionStr[0]) == Integer.parseInt(mainApkVersionStr[0])){
				if (Integer.parseInt(apkVersionStr[1]) > Integer.parseInt(mainApkVersionStr[1])){
					isUpdate = true;
				}
				else if (Integer.parseInt(apkVersionStr[1]) == Integer.parseInt(mainApkVersionStr[1])){
					if (Integer.parseInt(apkVersionStr[2]) > Integer.parseInt(mainApkVersionStr[2])){
						isUpdate = true;
					}
					else if (Integer.parseInt(apkVersionStr[2]) == Integer.parseInt(mainApkVersionStr[2])){
						if (Integer.parseInt(apkVersionStr[3]) > Integer.parseInt(mainApkVersionStr[3])){
							isUpdate = true;
						}else{
							isUpdate = false;
						}
					}
				}
			}
			
			isNeedUpgrade = isUpdate;
			return isUpdate;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
}
