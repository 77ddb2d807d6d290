package com.cymetro.wifiswitch.http;

public interface UService {

	/**
	 * 添加用户
	 * 
	 * @param userJson
	 */
	String addUser(String userJson);

	/**
	 * 登录
	 * 
	 * @param email
	 * @param password
	 */
	String login(String email, String password);

	/**
	 * 修改密码
	 * 
	 * @param userId
	 * @param oldPwd
	 * @param newPwd
	 */
	String updatePwd(int userId, String oldPwd, String newPwd);

	String updateUserInfo(int userId, String nickName, String pwd, String appId, String appKey, byte[] headIcon);

	/**
	 * 添加一个模式
	 * 
	 * @param sceneJson
	 */
	String addScene(String sceneJson, byte[] sceneIcon);

	String updateScene(String sceneJson, byte[] sceneIcon);

	/**
	 * 删除场景
	 * 
	 * @param sceneId
	 */
	String deleteScene(int sceneId);

	/**
	 * 获取某用户下面的所有模式
	 * 
	 * @param userId
	 */
	String getAllScenes(int userId);

	/**
	 * 添加设备
	 * 
	 * @param deviceJson
	 */

	String addDevice(String deviceJson, byte[] deviceIcon);

	String updateDevice(String deviceJson, byte[] deviceIcon);

	/**
	 * 删除设备
	 * 
	 * @param deviceId
	 */
	String deleteDevice(int deviceId);

	/**
	 * 获取某用户下面的所有设备
	 * 
	 * @param userId
	 */
	String getAllDevices(int userId);

	/**
	 * 服务器接口,随机获取可以版本的推荐APP
	 * 
	 * @param types
	 *            可以版本id
	 */
	public String getAppInfo(String types);

	public String findpswByEmail(String email);

	public String getAppInfoByVersionType(String types, String versionType);
}
