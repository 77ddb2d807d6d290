/*
 * One step of a scene run: the target device, a wait time defaulting to 10, whether to switch the
 * device on, a selection flag, and a status that starts at STATUS_WAITING.
 */
package com.cymetro.wifiswitch.entity;

public class SceneUnitInfo {
	
	public static final int STATUS_WAITING = -2; 		// 等待运行状态
	public static final int STATUS_PREPARING = -1; 	// 准备运行状态
	public static final int STATUS_RUNNING = 0; 		// 正在运行
	public static final int STATUS_RUN_SUCCESSED = 1;	// 运行成功
	public static final int STATUS_RUN_FAIL = 2;		// 运行失败
	
    public int iNo = 0;
	public String sDeviceMaxAddr = "";
	public String sDeviceName = "";
	public float waitTime = 10.0f;
	public boolean isToOpen = false;
	public boolean isSelected = false;
	public int iCurrentStatus = STATUS_WAITING;
	
}
