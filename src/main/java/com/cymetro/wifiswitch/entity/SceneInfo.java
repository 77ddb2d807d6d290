/*
 * Models a scene with its number, name, owner id, type, icon and a deviceWrap string, plus a going
 * flag. A scene can be built from a Gson JsonObject, from an org.json object in one of two server
 * shapes, or from a user id alone. toString writes the Gson form back with the same keys the Gson
 * constructor reads, so the two round-trip. combine lays one instance's non-null fields over
 * another.
 */
package com.cymetro.wifiswitch.entity;

import com.cymetro.wifiswitch.MyApplication;
import com.cymetro.wifiswitch.R;
import com.google.gson.JsonObject;

import org.json.JSONObject;

public class SceneInfo extends BaseEntity{
	
	public static final int SCANCE_EDIT = 0;
	public static final int SCANCE_GET = 1;
	
	private static final long serialVersionUID = 741520913084314879L;

	/**
	 * Every constructor runs this initializer, so MyApplication.mContext must be set before any
	 * SceneInfo is created. The JSON constructors replace this default name when they read one.
	 */
	private String sceneName 	= MyApplication.mContext.getString(R.string.scene);
	private String sceneNo 		= null;
	private String sceneType 	= null;
	private String userID 		= null;
	private String sceneIcon 	= null;
	private String deviceWrap 	= null;
	/**
	 * Reached only through its accessors; it is left out of the JSON form and out of combine.
	 */
	private boolean going 			= false; 

	public SceneInfo(){
		
	}
	
	/**
	 * Each key is copied only when it is present and not JSON null, so absent keys keep the
	 * defaults, including the resource scene name. The icon comes from the key imageStr.
	 */
	public SceneInfo(JsonObject json){
		if( json.has("sceneNo") && !json.get("sceneNo").isJsonNull() ) {
			sceneNo =json.get("sceneNo").getAsString();
		}
		if( json.has("userID") && !json.get("userID").isJsonNull() ) {
			userID =json.get("userID").getAsString();
		}
		if( json.has("sceneName") && !json.get("sceneName").isJsonNull() ) {
			sceneName =json.get("sceneName").getAsString();
		}
		if( json.has("sceneType") && !json.get("sceneType").isJsonNull() ) {
			sceneType =json.get("sceneType").getAsString();
		}
		if( json.has("imageStr") && !json.get("imageStr").isJsonNull() ) {
			sceneIcon =json.get("imageStr").getAsString();
		}
		if( json.has("deviceWrap") && !json.get("deviceWrap").isJsonNull() ) {
			deviceWrap =json.get("deviceWrap").getAsString();
		}
		// When a global user and the current user id are set, that id replaces any userID read
		// from the JSON.
		if(MyApplication.getGlobalUserInfo() != null
    			&& MyApplication.getCurrentUserId()!=null){
    			userID = MyApplication.getCurrentUserId();
    	}
	}
	
	/**
	 * Keeps the resource default name and leaves every other string null.
	 */
	public SceneInfo(String userID){
		this.userID = userID;
	}
	
	/**
	 * As with devices, the type picks the key names: SCANCE_EDIT reads sceneId and userId, while
	 * SCANCE_GET reads id and userID. Both shapes set sceneType to "" and read the icon from
	 * sceneIcon, not imageStr. Any other type value leaves every field at its default.
	 */
	public SceneInfo(JSONObject json, int type) {
		switch (type) {
		case SCANCE_EDIT:
			sceneNo = getJsonInt(json, "sceneId") + "";				// 场景编号
			sceneName = getJsonString(json, "sceneName");			// 场景名称
			userID = getJsonInt(json, "userId") + "";				// 用户编号
			sceneType = "";											// 图标类型
			sceneIcon = getJsonString(json, "sceneIcon");			// 图标编号
			deviceWrap = getJsonString(json, "deviceWrap");			// 设备包装
			break;
		case SCANCE_GET:
			sceneNo = getJsonInt(json, "id") + "";					// 场景编号
			sceneName = getJsonString(json, "sceneName");			// 场景名称
			userID = getJsonInt(json, "userID") + "";					// 用户编号
			sceneType = "";											// 图标类型
			sceneIcon = getJsonString(json, "sceneIcon");			// 图标编号
			deviceWrap = getJsonString(json, "deviceWrap");			// 设备包装
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public String toString() {
		JsonObject json = new JsonObject();
		// Null fields are left out instead of being written as JSON null, which matches the Gson
		// constructor skipping keys that are absent.
		if( sceneNo != null ) 	json.addProperty("sceneNo", sceneNo) ;
		if( userID != null ) 	json.addProperty("userID", userID) ;
		if( sceneName != null ) json.addProperty("sceneName", sceneName) ;
		if( sceneType != null ) json.addProperty("sceneType", sceneType) ;
		if( sceneIcon != null ) json.addProperty("imageStr", sceneIcon) ;
		if( deviceWrap != null ) json.addProperty("deviceWrap", deviceWrap) ;
		if( !json.isJsonNull() ){
			return json.toString();
		}else {
			return null;
		}
	}
	
	/**
	 * Copies each non-null field of loc onto this instance and returns this, so the object it is
	 * called on changes; going is not copied. Example: if this has sceneName "A" and loc has
	 * sceneName null and sceneNo "5", the result keeps "A" and takes "5".
	 */
	public SceneInfo combine(SceneInfo loc){
		if( loc.getUserID() != null ) 	this.userID 	= loc.getUserID();
		if( loc.getSceneNo() != null )	this.sceneNo 	= loc.getSceneNo();
		if( loc.getSceneName() != null )this.sceneName 	= loc.getSceneName();
		if( loc.getSceneType() != null )this.sceneType 	= loc.getSceneType();
		if( loc.getIcon() != null ) 	this.sceneIcon 	= loc.getIcon();
		if( loc.getDeviceWrap() != null ) this.deviceWrap = loc.getDeviceWrap();
		return this;
	}
	
	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	public String getSceneNo() {
		return sceneNo;
	}

	public void setSceneNo(String sceneNo) {
		this.sceneNo = sceneNo;
	}

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}
	
	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getIcon(){
		return this.sceneIcon;
	}
	
	public void setIcon(String icon){
		this.sceneIcon = icon;
	}
	
	public String getDeviceWrap() {
		return deviceWrap;
	}

	public void setDeviceWrap(String deviceWrap) {
		this.deviceWrap = deviceWrap;
	}
	
	public boolean isGoing() {
		return going;
	}

	public void setGoing(boolean going) {
		this.going = going;
	}
	
}
