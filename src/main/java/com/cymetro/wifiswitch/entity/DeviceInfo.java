/*
 * Describes one switch device and carries its on/off flag and connection state. It is built from
 * either of two server JSON shapes, and the int type passed to the JSON constructor picks the
 * field names. DEVICE_EDIT reads userId and deviceId, while DEVICE_GET reads userID and id, and
 * each shape sets a different starting state.
 */
package com.cymetro.wifiswitch.entity;

import org.json.JSONObject;

public class DeviceInfo extends BaseEntity {

	private static final long serialVersionUID = -2774280364569219514L;

	public static final int DEVICE_EDIT = 0;
	public static final int DEVICE_GET = 1;
	
	/**
	 * Connection states; the values are not in order: offline 0, online 1, not connected 2 and
	 * connecting 3.
	 */
	public static final int DEVICE_NOT_CONNECT = 2;
	public static final int DEVICE_OFFLINE = 0;
	public static final int DEVICE_ONLINE = 1;
	public static final int DEVICE_CONNECTING = 3;
	
	private String macAddress;
	private String userId;
	private String fromIP;
	private String deviceId;
	private String deviceName;
	private String deviceIcon;
	
	/**
	 * No constructor fills this; it stays null until setDeviceType is called.
	 */
	private String deviceType 	= null;		// 设备类型
	private String deviceJson 	= "";
	private boolean isSwitch 		= false;	// 开关状态
	private int state 				= DEVICE_NOT_CONNECT;				
	
	public DeviceInfo(){
		
	}
	
	/**
	 * Any type other than DEVICE_EDIT or DEVICE_GET reads nothing. The string fields then stay
	 * null, deviceJson stays "" and state stays DEVICE_NOT_CONNECT.
	 */
	public DeviceInfo(JSONObject json, int type) {
		switch (type) {
		case DEVICE_EDIT:
			macAddress = getJsonString(json, "macAddress");	
			// The numeric id from the JSON becomes a string by concatenation, so 42 turns into
			// "42"; deviceId is built the same way.
			userId = getJsonInt(json, "userId") + "";	
			fromIP = getJsonString(json, "fromIP");
			deviceId = getJsonInt(json, "deviceId") + "";	
			deviceName = getJsonString(json, "deviceName");	
			deviceIcon = getJsonString(json, "deviceIcon");
			deviceJson = getJsonString(json, "deviceJson");	
			
			this.isSwitch = false;
			// A device read through the edit shape starts offline and switched off.
			this.state = DEVICE_OFFLINE;
			
			break;
		case DEVICE_GET:
			macAddress = getJsonString(json, "macAddress");	
			userId = getJsonInt(json, "userID") + "";	
			fromIP = getJsonString(json, "fromIP");
			deviceId = getJsonInt(json, "id") + "";	
			deviceName = getJsonString(json, "deviceName");	
			deviceIcon = getJsonString(json, "deviceIcon");
			deviceJson = getJsonString(json, "deviceJson");	
			
			this.isSwitch = false;
			// A device read through the get shape starts as not connected rather than offline.
			this.state = DEVICE_NOT_CONNECT;
			break;
		default:
			break;
		}
	}
	
	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFromIP() {
		return fromIP;
	}

	public void setFromIP(String fromIP) {
		this.fromIP = fromIP;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceIcon() {
		return deviceIcon;
	}

	public void setDeviceIcon(String deviceIcon) {
		this.deviceIcon = deviceIcon;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceJson() {
		return deviceJson;
	}

	public void setDeviceJson(String deviceJson) {
		this.deviceJson = deviceJson;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isSwitch() {
		return isSwitch;
	}

	public void setSwitch(boolean isSwitch) {
		this.isSwitch = isSwitch;
	}
	
}
