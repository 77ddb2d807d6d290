package com.cymetro.wifiswitch.http;

import android.content.Context;

import com.cymetro.wifiswitch.util.JSONBuilder;

import org.json.JSONObject;

public class HessianProxy {

	/**
	 * 添加用户
	 * 
	 * @param context
	 * @param email
	 * @param nickName
	 * @param password
	 * @param appId
	 * @param appKey
	 */
	public static void addUser(Context context, String email, String nickName,
			String password, String appId, String appKey) {
		JSONObject obj = new JSONBuilder().put("password", password)
				.put("nickName", nickName).put("email", email)
				.put("appId", appId).put("appKey", appKey).build();

		new HttpRequestAsyncTask(context).showLoadFaidToast(false).execute(
				obj.toString(), "addUser");
	}

	/**
	 * 根据邮箱和密码登录
	 * 
	 * @param context
	 * @param email
	 * @param password
	 */
	public static void login(Context context, String email, String password) {

		new HttpRequestAsyncTask(context).showLoadFaidToast(false).execute(
				email, password, "login");
	}

	/**
	 * 根据用户ID修改用户的昵称，密码，头像
	 * 
	 * @param context
	 * @param userId
	 * @param nickName
	 * @param pwd
	 * @param appId
	 * @param appKey
	 * @param headIcon
	 */
	public static void updateUserInfo(Context context, int userId,
			String nickName, String pwd, String appId, String appKey,
			byte[] headIcon) {

		new HttpRequestAsyncTask(context).showLoading(false)
				.showLoadFaidToast(false)
				.execute(userId, nickName, pwd, appId, appKey, headIcon,
						"updateUserInfo");
	}

	/**
	 * 根据用户ID修改密码
	 * 
	 * @param context
	 * @param userId
	 * @param oldPwd
	 * @param newPwd
	 */
	public static void updatePwd(Context context, int userId, String oldPwd,
			String newPwd) {

		new HttpRequestAsyncTask(context).showLoadFaidToast(false).execute(
				userId, oldPwd, newPwd, "updatePwd");
	}

	/**
	 * 根据用户ID和模式名称添加一个模式
	 * 
	 * @param context
	 * @param userId
	 * @param sceneName
	 */
	public static void addScene(Context context, boolean isShowDialog,
			int userId, String sceneName, String deviceWrap, byte[] sceneIcon) {
		JSONObject obj = new JSONBuilder().put("userId", userId)
				.put("sceneNO", "").put("sceneName", sceneName)
				.put("deviceWrap", deviceWrap).build();
		if (isShowDialog) {
			new HttpRequestAsyncTask(context).showLoadFaidToast(false).execute(
					obj.toString(), sceneIcon, "addScene");
		} else {
			new HttpRequestAsyncTask(context).showLoading(false)
					.showLoadFaidToast(false)
					.execute(obj.toString(), sceneIcon, "addScene");
		}
	}

	/**
	 * 修改模式
	 * 
	 * @param context
	 * @param sceneId
	 * @param userId
	 * @param sceneName
	 * @param deviceWrap
	 * @param sceneIcon
	 */
	public static void updateScene(Context context, int sceneId, int userId,
			String sceneName, String deviceWrap, byte[] sceneIcon) {
		JSONObject obj = new JSONBuilder().put("sceneId", sceneId)
				.put("userId", userId).put("sceneNO", "")
				.put("sceneName", sceneName).put("deviceWrap", deviceWrap)
				.build();

		new HttpRequestAsyncTask(context).showLoading(false)
				.showLoadFaidToast(false)
				.execute(obj.toString(), sceneIcon, "updateScene");
	}

	/**
	 * 根据模式ID删除自定义模式
	 * 
	 * @param context
	 * @param sceneId
	 */
	public static void deleteScene(Context context, String sceneId) {
		new HttpRequestAsyncTask(context).showLoadFaidToast(false).execute(
				Integer.valueOf(sceneId), "deleteScene");
	}

	/**
	 * 根据用户ID获取该用户下的所有自定义模式
	 * 
	 * @param context
	 * @param userId
	 */
	public static void getAllScenes(Context context, int userId) {
		new HttpRequestAsyncTask(context).showLoadFaidToast(false).execute(
				userId, "getAllScenes");
	}

	/**
	 * 根据用户ID添加设备
	 * 
	 * @param context
	 * @param userId
	 * @param macAddress
	 * @param deviceName
	 * @param fromIP
	 * @param deviceJson
	 * @param deviceIcon
	 */
	public static void addDevice(Context context, int userId,
			String macAddress, String deviceName, String fromIP,
			String deviceJson, byte[] deviceIcon) {

		JSONObject obj = new JSONBuilder().put("userId", userId)
				.put("macAddress", macAddress).put("deviceName", deviceName)
				.put("fromIP", fromIP).put("deviceJson", deviceJson).build();

		new HttpRequestAsyncTask(context).showLoadFaidToast(false).execute(
				obj.toString(), deviceIcon, "addDevice");
	}

	/**
	 * 修改设备
	 * 
	 * @param context
	 * @param deviceId
	 * @param userId
	 * @param macAddress
	 * @param deviceName
	 * @param fromIP
	 * @param deviceIcon
	 */
	public static void updateDevice(Context context, int deviceId, int userId,
			String macAddress, String deviceName, String fromIP,
			byte[] deviceIcon) {
		JSONObject obj = new JSONBuilder().put("deviceId", deviceId)
				.put("userId", userId).put("macAddress", macAddress)
				.put("deviceName", deviceName).put("fromIP", fromIP).build();

		new HttpRequestAsyncTask(context).showLoading(false)
				.showLoadFaidToast(false)
				.execute(obj.toString(), deviceIcon, "updateDevice");
	}

	/**
	 * 根据设备ID删除一个在线设备
	 * 
	 * @param context
	 * @param deviceId
	 */
	public static void deleteDevice(Context context, String deviceId) {

		new HttpRequestAsyncTask(context).showLoadFaidToast(false).execute(
				Integer.valueOf(deviceId), "deleteDevice");
	}

	/**
	 * 根据用户ID获取该用户下的所有在线设备
	 * 
	 * @param context
	 * @param userId
	 */
	public static void getAllDevices(Context context, int userId) {

		new HttpRequestAsyncTask(context).showLoadFaidToast(false).execute(
				userId, "getAllDevices");
	}

	/**
	 * 服务器接口,随机获取可以版本的推荐APP
	 * 
	 * @param context
	 * @param type
	 *            版本id
	 */
	public static void getAppInfo(Context context, String type) {
		new HttpRequestAsyncTask(context).showLoadFaidToast(false).execute(
				type, "getAppInfo");
	}

	/**
	 * 找回密码接口，发送邮件到邮箱中
	 * 
	 * @param context
	 * @param email
	 *            邮箱
	 */
	public static void findpswByEmail(Context context, String email) {
		new HttpRequestAsyncTask(context).showLoadFaidToast(false).execute(
				email, "findpswByEmail");
	}

	/**
	 * 查询app升级接口
	 * 
	 * @param context
	 * @param types
	 *            1.app，应用类型(默认)0.Sdk
	 * @param versionType
	 *            1.android，2.ios
	 */
	public static void getAppInfoByVersionType(Context context, String types,
			String versionType) {
		new HttpRequestAsyncTask(context).showLoadFaidToast(false).execute(
				types, versionType, "getAppInfoByVersionType");
	}

}
