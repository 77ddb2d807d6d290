/*
 * Holds one user's account data: id, email, password, nickname, app id and key, and picture
 * address. The JSON constructor reads the server's user object, and BaseEntity turns missing or
 * null text keys into "". The no-argument constructor leaves every field null except icon, which
 * starts as "".
 */
package com.cymetro.wifiswitch.entity;

import org.json.JSONObject;

public class UserInfo extends BaseEntity {

	/**
	 * Kept fixed so that serialized instances still match this class as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 2658193725064819530L;

	private String userId;
	private String email;
	private String pwd;
	private String nickName;
	private String appId;
	private String appKey;
	private String icon = "";

	public UserInfo() {
	}

	/**
	 * Reads the server's user object; the id is an int kept as text.
	 */
	public UserInfo(JSONObject json) {
		// A missing or non-numeric id gives -1, so userId becomes the text "-1"; an id of 42
		// becomes "42".
		userId = getJsonInt(json, "id") + "";
		email = getJsonString(json, "email");
		nickName = getJsonString(json, "nickName");
		pwd = getJsonString(json, "password");
		appId = getJsonString(json, "appId");
		appKey = getJsonString(json, "appKey");
		icon = getJsonString(json, "icon");
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
