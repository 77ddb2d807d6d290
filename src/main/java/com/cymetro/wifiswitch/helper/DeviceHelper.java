/*
 * Builds binary command frames for switch devices, sends them through the XlinkAgent SDK, and
 * decodes some replies into floats and TimeInfo entries. Connection setup runs authorize,
 * subscribe, then connect. Connection and send outcomes are reported as numbered EventAmanager
 * posts carrying the device MAC. Most builders look a device up by MAC through TableModule and
 * JsonParseUtils, pack a GeneticT2 or raw ByteBuffer frame, and pass it to sendData. sendData and
 * the connect callback share a per-MAC count of consecutive send failures: a successful connect
 * resets it to 0, and failed sends raise it.
 */
package com.cymetro.wifiswitch.helper;

import com.cymetro.wifiswitch.MyApplication;
import com.cymetro.wifiswitch.activity.MainActivity;
import com.cymetro.wifiswitch.entity.DeviceInfo;
import com.cymetro.wifiswitch.entity.TimeInfo;
import com.cymetro.wifiswitch.entity.UserInfo;
import com.cymetro.wifiswitch.entity.WeekDaysInfo;
import com.cymetro.wifiswitch.event.EventAmanager;
import com.cymetro.wifiswitch.sqlite.TableModule;
import com.cymetro.wifiswitch.util.DateTimeUtil;
import com.cymetro.wifiswitch.util.JsonParseUtils;
import com.cymetro.wifiswitch.util.XlinkUtils;
import com.hf.Unity.GeneticT2;
import com.hf.lib.util.HexBin;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.SendPipeListener;
import io.xlink.wifi.sdk.listener.SetDeviceAuthorizeListener;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds protocol constants and one shared instance. The only mutable instance state is timeoutMap,
 * which counts consecutive failures per MAC.
 */
public class DeviceHelper {
	/**
	 * The GPIO id and the two status values are public, static and not final, so assigning them
	 * elsewhere changes every frame built afterwards. Open is 2 and close is 1, and the timer
	 * decoders treat bit value 2 of a status byte as open.
	 */
	public static int defGPIOid = 6;
	public static int sGPIOOpenStatus = 2;
	public static int sGPIOCloseStatus = 1;
	/**
	 * Used only by setSwitch, as the command of a GeneticT2 frame tagged FE 01.
	 */
	public static byte SWITCH_CTRL_CMD = (byte) 0x61;
	
	/**
	 * Timer codes go into raw ByteBuffer frames rather than GeneticT2: set, modify and query-all
	 * follow FD 02, and delete follows FE 02.
	 */
	public static byte TIMER_SET = (byte) 0x03;
	public static byte TIMER_MODIFY = (byte) 0x04;
	public static byte TIMER_QUERYALL = (byte) 0x05;
	public static byte TIMER_DELETE = (byte) 0x06;
	/**
	 * Every code from here through COUNT_DOWN_GET_CMD is the command byte of a GeneticT2 frame
	 * tagged FD 05.
	 */
	public static byte POWER_DATA_TIME_CMD = (byte) 0x07;
	public static byte POWER_DATA_NOW_CMD = (byte) 0x08;
	public static byte POWER_DATA_YEAR_CMD = (byte) 0x9;
	public static byte POWER_DATA_MOUTH_CMD = (byte) 0xA;
	public static byte POWER_DATA_WEEK_CMD = (byte) 0xB;
	public static byte POWER_DATA_DAY_CMD = (byte) 0xC;
	public static byte SWITCH_POWER_DATA_CMD = (byte) 0xD;
    public static byte POWER_RECALIBRATE_CMD = (byte)0xE;
    public static byte POWER_RECALIBRATE_VALUE_CMD = (byte)0x0F;
    public static byte DEVICE_OTA_CMD = (byte)0x10;
    public static byte DEVICE_VERSION_CMD = (byte)0x11;
    public static byte COUNT_DOWN_SET_CMD = (byte)0x12;
    public static byte COUNT_DOWN_CANCEL_CMD = (byte)0x13;
    public static byte COUNT_DOWN_GET_CMD = (byte)0x14;
    /**
     * Unlike its neighbours, this code is written into a raw frame after FD 02 by setTimeDvalue.
     */
    public static byte DEVICE_SET_TIME_CMD = (byte)0x15;
	/**
	 * Sample sizes inside replies: each energy sample is 3 bytes and each power sample is 4 bytes.
	 * The 4-byte size is also the switch parameter block size.
	 */
	private final int GPIO_DATA_LENGTH_3BYTE = 3;
	private final int GPIO_DATA_LENGTH_4BYTE = 4;

    /**
     * energyCalculation multiplies a 3-byte raw count by this rate, so a count of 3200 gives 1.0
     * kWh.
     */
    private final float energyConversionRate = 0.0003125f;    //每1个计量单元对应的能量是0.0003125 KWH
    /**
     * powerCalculation multiplies a 4-byte raw count by this rate, so a count of 65536 gives about
     * 1.905 W.
     */
    private final float powerConversionRate = 2.9074727e-05f;  //每1个计量单元对应的功率是0.0000290747 W

    /**
     * Applied only to power. With the rate above, raw counts below 3440 come out under 0.1 W and
     * are reported as 0.
     */
    private final float powerLowFilter = 0.1f;  //设备测量有基础误差，当测量值低于基础误差时显示为0


	private static DeviceHelper instance = null;

    /**
     * The same constant is passed as the authorization code, the subscribe password and the
     * connect password, so changing it changes all three.
     */
    private static final String AUTHORIZE_PWD = "8888";

	/**
	 * Creates the instance on the first call and returns that same object afterwards, so every
	 * caller shares one timeoutMap.
	 */
	public static DeviceHelper getInstance() {
        if (instance == null)
            instance = new DeviceHelper();
		return instance;
	}

    /**
     * Runs only for a non-null device whose isInit() is false. The listener only prints the result
     * code, so the caller gets no success or failure signal.
     */
    public void setDeviceAuthorize(XDevice device) {
        if (device != null && !device.isInit()) {
            XlinkAgent.getInstance().setDeviceAuthorizeCode(device, "", AUTHORIZE_PWD, new SetDeviceAuthorizeListener() {
                @Override
                public void onSetLocalDeviceAuthorizeCode(XDevice xDevice, int code, int messageId) {
                    System.out.println("*****************" + code);
                }
            });
        }
    }

    /**
     * Subscribes to the device with the shared constant. As with authorization, the outcome is
     * only printed.
     */
    private void subscribeDevice(XDevice device) {
        if (device != null) {
            XlinkAgent.getInstance().subscribeDevice(device, AUTHORIZE_PWD, new SubscribeDeviceListener() {
                @Override
                public void onSubscribeDevice(XDevice xDevice, int code) {
                    System.out.println("*******sub**********" + code);
                }
            });
        }
    }

    /**
     * Parses the JSON once, then calls authorize, subscribe and connect in that order without
     * waiting for their listener callbacks. A null parse result turns each step into a no-op.
     */
    public void initDevice(String json) {
        XDevice device = JsonParseUtils.jsonToXdevice(json);
        setDeviceAuthorize(device);
        subscribeDevice(device);
        initDevice(device);
    }

    /**
     *   初始化设备和链接设备
     * @param device
     */
	public void initDevice(XDevice device) {
		// Registers the device with the agent before connecting. The init return value is only
		// printed.
		if (device != null) {

            int ret = XlinkAgent.getInstance().initDevice(device);
            System.out.println("初始化" + ret);
			// connectDevice reports in two ways: a negative return for calls rejected at once,
			// handled after this call, and a later callback code, handled in the switch below.
			int result = XlinkAgent.getInstance().connectDevice(
					device, AUTHORIZE_PWD, new ConnectDeviceListener() {

						@Override
						public void onConnectDevice(XDevice xDevice,
								int result) {
                            // Codes 0 and 1 both count as connected. Each posts event 106 only
                            // when the device has a valid id, and each resets the MAC's failure
                            // count to 0. Code 0 also sends a probe first. Code 200 posts event
                            // 111, and every other callback code posts event 112.
                            switch (result) {
                                case 0:
                                    String tips = "正在局域网控制设备("+xDevice.getMacAddress()+")";
                                    System.out.println(tips);
                                    //如果设备连接成功后，通知设备本地信息
                                    XlinkAgent.getInstance().sendProbe(xDevice);
                                    if (xDevice.isValidId()) {
                                        EventAmanager.post(106, xDevice.getMacAddress());
                                    }
                                    timeoutMap.put(xDevice.getMacAddress(), 0);
                                    break;
                                case 1:
                                    tips = "正在通过云端控制设备(" + xDevice.getMacAddress() + ")";
                                    System.out.println(tips);
                                    if (xDevice.isValidId()) {
                                        EventAmanager.post(106, xDevice.getMacAddress());
                                    }
                                    timeoutMap.put(xDevice.getMacAddress(), 0);
                                    break;
                                case 110:
                                    System.out.println("connectDevice=====" + "设备不在线");
                                    EventAmanager.post(112, xDevice.getMacAddress());
                                    break;
                                case 111:
                                    System.out.println("连接设备失败，设备未在局域网内，且当前手机只有局域网环境");

                                    EventAmanager.post(112, xDevice.getMacAddress());
                                    break;
                                case 102:
                                    System.out.println("设备认证失败");

                                    EventAmanager.post(112, xDevice.getMacAddress());
                                    break;
                                case 104:
                                    System.out.println("连接设备失败，服务器内部错误");
                                    EventAmanager.post(112, xDevice.getMacAddress());
                                    break;
                                case 200:
                                    System.out.println("连接设备超时");
                                    EventAmanager.post(111, xDevice.getMacAddress());
                                    break;
                                default:
                                    System.out.println("连接设备失败，其他错误码:" + result);
                                    EventAmanager.post(112, xDevice.getMacAddress());
                                    break;
                            }
					}
			});
            // Every negative return first posts event 112. The switch below only adds recovery
            // work for some codes.
            if (result < 0) {
                EventAmanager.post(112, device.getMacAddress());
                /*
                -10：当前网络不可用
                -9：无效的设备ID
                -7: 重复调用了连接设备接口
                -6: 未找到设备
                -4: 手机未连接服务器
                */
                switch (result){
                    case -9:
                        // 无效的设备ID
                        System.out.println("无效的设备ID，请先联网激活设备");
                        break;
                    case -4:
                        //手机未连接服务器
                        System.out.println("连接设备失败，手机未连接服务器");
                        // When XlinkUtils reports a network connection, the agent is restarted and
                        // logged in again with the global user's app id and key. Integer.valueOf
                        // throws NumberFormatException if the stored app id is not a decimal
                        // integer.
                        if (XlinkUtils.isConnected()){
                            XlinkAgent.getInstance().start();
                            UserInfo userInfo = MyApplication.getGlobalUserInfo();
                            XlinkAgent.getInstance().login(Integer.valueOf(userInfo.getAppId()),
                                    userInfo.getAppKey());
                        }

                        break;
                    case -6:
                        // 未找到设备
                        System.out.println("未找到设备");
                        // Only re-registers the device with the agent; the connect is not retried
                        // here.
                        XlinkAgent.getInstance().initDevice(device);
                        break;
                    case -7:
                        System.out.println("重复调用了连接设备接口");
                        break;
                    case -10:
                        System.out.println("当前网络不可用,无法连接设备");
                        break;
                    default:
                        System.out.println("连接设备" + device.getMacAddress() + "失败:" + result);

                }
            }
		}
	}

    //发送数据连续超时的最大次数
    private static final int TIMEOUT_COUNT=4;
    //保存设备Mac地址和连续超时次数的Map
    private Map<String, Integer> timeoutMap = new ConcurrentHashMap<>();

    /**
     * 发送数据实现
     */
    public void sendData(XDevice xDevice, final byte[] bytedata) {
        // A null device sends nothing and posts no event. The MAC-based senders reach this case
        // whenever their lookup yields no device.
        if (xDevice != null) {
            // sendPipeData reports both a return value and a later callback. The callback captures
            // bytedata so its failure events can carry the exact payload.
            int ret = XlinkAgent.getInstance().sendPipeData(xDevice, bytedata,
                    new SendPipeListener() {
                        @Override
                        public void onSendLocalPipeData(final XDevice mDevice, int result, int cmd) {
                            // The event 121 payload is a two-element array of the MAC string and
                            // the sent bytes. It is posted on timeout and on unlisted error codes.
                            final Object[] object = {mDevice.getMacAddress(), bytedata};
                            // Codes 0, 5 and 10 reset the MAC's failure count, code 3 leaves it
                            // unchanged, and -100 or any unlisted code increments it. Code 5 posts
                            // event 111, code 3 posts 112, and code 10 posts 113.
                            switch (result) {
                                case 0:
                                    timeoutMap.put(mDevice.getMacAddress(), 0);
                                    System.out.println("发送数据"+XlinkUtils.getHexBinString(bytedata)+"成功");
                                    DeviceInfo info = MainActivity.deviceMap.get(mDevice.getMacAddress());
                                    // After a successful send, event 114 is posted only while the
                                    // stored device state is offline.
                                    if (info!=null && info.getState()==DeviceInfo.DEVICE_OFFLINE)
                                        EventAmanager.post(114, mDevice.getMacAddress());
                                    break;
                                case 5:
                                    timeoutMap.put(mDevice.getMacAddress(), 0);
                                    System.out.println("控制设备失败,当前帐号未订阅此设备，请重新订阅");
                                    EventAmanager.post(111, mDevice.getMacAddress());
                                    break;
                                case 3:
                                    System.out.println("设备id错误（设备未激活）");
                                    EventAmanager.post(112, mDevice.getMacAddress());
                                    break;
                                case 10:
                                    timeoutMap.put(mDevice.getMacAddress(), 0);
                                    System.out.println("设备不在线");
                                    EventAmanager.post(113, mDevice.getMacAddress());
                                    break;
                                case -100:
                                    //命令超时
                                    System.out.println("发送数据超时："+XlinkUtils.getHexBinString(bytedata));
                                    EventAmanager.post(121, object);
                                    // The count is seeded to 0 when a connection succeeds, and a MAC
                                    // with no count yet starts from 0. Once it reaches
                                    // TIMEOUT_COUNT (4), event 113 is posted on this and every later
                                    // failure until a reset code arrives.
                                    timeoutMap.put(mDevice.getMacAddress(), timeoutMap.getOrDefault(mDevice.getMacAddress(), 0)+1);
                                    if (timeoutMap.get(mDevice.getMacAddress())>=TIMEOUT_COUNT)
                                        EventAmanager.post(113, mDevice.getMacAddress());
                                    break;
                                default:
                                    System.out.println("控制设备其他错误码:" + result);
                                    EventAmanager.post(121, object);
                                    // Uses the same counter as the timeout case, so timeouts and
                                    // other error codes add up together. For example, two timeouts
                                    // followed by two unlisted errors reach 4 and post event 113.
                                    timeoutMap.put(mDevice.getMacAddress(), timeoutMap.getOrDefault(mDevice.getMacAddress(), 0)+1);
                                    if (timeoutMap.get(mDevice.getMacAddress())>=TIMEOUT_COUNT)
                                        EventAmanager.post(113, mDevice.getMacAddress());
                                    break;
                            }
                        }
                    });
            // Every negative return posts event 121 with the MAC and payload before the per-code
            // handling. None of these paths touch timeoutMap.
            if (ret < 0) {
                final Object[] object = {xDevice.getMacAddress(), bytedata};
                EventAmanager.post(121, object);
                // Codes -10 and -4 post event 113. Code -6 posts event 112 and re-registers the
                // device. Other codes are only printed.
                switch (ret) {
                    case -10:
                        System.out.println("当前网络不可用,发送数据失败");
                        EventAmanager.post(113, xDevice.getMacAddress());
                        break;
                    case -6:
                        System.out.println("未找到设备");
                        EventAmanager.post(112, xDevice.getMacAddress());
                        XlinkAgent.getInstance().initDevice(xDevice);
                        break;
                    case -4:
                        //手机未连接服务器
                        System.out.println("发送数据失败，手机未连接服务器");

                        EventAmanager.post(113, xDevice.getMacAddress());
                        break;
                    default:

                        System.out.println("发送数据失败，错误码："+ret);

                }
            }
        }
    }

    /**
     *   功能：控制开关接口
     *   参数：
     *   xDevice (Xdevice) 设备类
     *   statu (boolean) 设备状态
     */
    public void setSwitch(XDevice xDevice, boolean statu) {
        // Builds a GeneticT2 frame tagged FE 01 with SWITCH_CTRL_CMD and a 4-byte parameter block
        // made from a hex string.
        GeneticT2 data = new GeneticT2();
        data.setTag1((byte) 0xFE);
        data.setTag2((byte) 0x01);
        data.setCmd(SWITCH_CTRL_CMD);
        ByteBuffer bf = ByteBuffer.allocate(GPIO_DATA_LENGTH_4BYTE);
        // With defGPIOid 6, the string is "6002FFFF" for on and "6001FFFF" for off. That is 8 hex
        // digits only while the id and status are each a single hex digit. If the string parses to
        // more than 4 bytes, ByteBuffer.put throws BufferOverflowException.
        bf.put(HexBin.stringToBytes(String.format("%s00%sFFFF",
                Integer.toHexString(defGPIOid),
                statu?sGPIOOpenStatus:sGPIOCloseStatus)));
        data.setParams(bf.array());
        // The length field is the parameter size plus 5, here 9. Every GeneticT2 builder in this
        // class follows this rule, and frames with no parameters set 5.
        data.setLength(bf.array().length + 5);
        sendData(xDevice, data.pack());
    }

    /**
     *   功能：控制开关接口
     *   参数：
     *   mac (String) 设备Mac地址
     *   statu (boolean) 设备状态
     */
    public void setSwitch(String mac, boolean statu) {
        // Builds the same frame as the XDevice overload, but finds the device by MAC through
        // TableModule's stored JSON.
        GeneticT2 data = new GeneticT2();
        data.setTag1((byte) 0xFE);
        data.setTag2((byte) 0x01);
        data.setCmd(SWITCH_CTRL_CMD);
        ByteBuffer bf = ByteBuffer.allocate(GPIO_DATA_LENGTH_4BYTE);
        bf.put(HexBin.stringToBytes(String.format("%s00%sFFFF",
                Integer.toHexString(defGPIOid),
                statu?sGPIOOpenStatus:sGPIOCloseStatus)));
        data.setParams(bf.array());
        data.setLength(bf.array().length + 5);
        sendData(JsonParseUtils.jsonToXdevice(TableModule
                .getInstance().QueryJson(mac)), data.pack());
    }

    /**
     * 设置倒计时
     * @param mac    设备Mac地址
     * @param time   时间值
     * @param operate    操作：开-true       关-false
     */
    public void setCountDown(String mac, int time, boolean operate) {
        // Builds a two-byte parameter block, one byte from time and one action status (2 for on, 1
        // for off), which makes the length field 7.
        GeneticT2 geneticT2 = new GeneticT2();
        geneticT2.setTag1((byte) 0xFD);
        geneticT2.setTag2((byte) 0x05);
        geneticT2.setCmd(COUNT_DOWN_SET_CMD);
        ByteBuffer params = ByteBuffer.allocate(0x02);
        // Only element 3 of int2Bytes(time) goes into the frame, one byte out of four.
        params.put(XlinkUtils.int2Bytes(time)[3]);
        if (operate) {
            params.put(XlinkUtils.int2Bytes(sGPIOOpenStatus)[3]);
        }
        else
            params.put(XlinkUtils.int2Bytes(sGPIOCloseStatus)[3]);
        geneticT2.setLength(params.array().length + 5);
        geneticT2.setParams(params.array());
        sendData(JsonParseUtils.jsonToXdevice(TableModule.getInstance()
                .QueryJson(mac)), geneticT2.pack());
    }

    /**
     * 功能：取消倒计时
     */
    public void cancelCountDown(String mac) {
        // Has no parameters, so the length field is just 5.
        GeneticT2 geneticT2 = new GeneticT2();
        geneticT2.setTag1((byte) 0xFD);
        geneticT2.setTag2((byte) 0x05);
        geneticT2.setCmd(COUNT_DOWN_CANCEL_CMD);
        geneticT2.setLength(5);
        sendData(JsonParseUtils.jsonToXdevice(TableModule.getInstance()
                .QueryJson(mac)), geneticT2.pack());
    }

    /**
     * 获取倒计时
     */
    public void getCountDown(String mac) {
        // Builds the same empty FD 05 frame as cancelCountDown; only the command code differs.
        GeneticT2 geneticT2 = new GeneticT2();
        geneticT2.setTag1((byte) 0xFD);
        geneticT2.setTag2((byte) 0x05);
        geneticT2.setCmd(COUNT_DOWN_GET_CMD);
        geneticT2.setLength(5);
        sendData(JsonParseUtils.jsonToXdevice(TableModule.getInstance()
                .QueryJson(mac)), geneticT2.pack());
    }

	/**
	 * 功能：获取年电量接口
	 * mac (String) 设备Mac地址
	 * year   (int)  年份
	 */
	public void getYearEnergyData(String mac, int year) {
		// Builds the year request: a year byte then two 0xFF bytes, giving length 8.
		GeneticT2 geneticT2 = new GeneticT2();
		geneticT2.setTag1((byte) 0xFD);
		geneticT2.setTag2((byte) 0x05);
		geneticT2.setCmd(POWER_DATA_YEAR_CMD);
		ByteBuffer params = ByteBuffer.allocate(0x03);
		// The (byte) cast keeps only the low 8 bits of year, so 300 is sent as 44. The month and
		// week builders below cast the same way.
		params.put((byte)year);
		// -1 is the byte 0xFF. A pair of these ends the year, month, week, day, power, calibration
		// and status request blocks.
		byte tmpValue = -1;
		params.put(tmpValue);
		params.put(tmpValue);
		geneticT2.setLength(params.array().length + 5);
		geneticT2.setParams(params.array());
		sendData(JsonParseUtils.jsonToXdevice(TableModule.getInstance()
				.QueryJson(mac)), geneticT2.pack());
	}

	/**
	 * 功能：获取月电量接口
	 * mac (String) 设备Mac地址
	 * year  (int)  年份
	 * mouth (int)  月份
	 */
	public void getMouthEnergyData(String mac, int year, int mouth) {
		// Builds the month request as year, month, FF, FF, giving length 9.
		GeneticT2 geneticT2 = new GeneticT2();
		geneticT2.setTag1((byte) 0xFD);
		geneticT2.setTag2((byte) 0x05);
		geneticT2.setCmd(POWER_DATA_MOUTH_CMD);
		ByteBuffer params = ByteBuffer.allocate(0x04);
		params.put((byte)year);
		params.put((byte)mouth);
		byte tmpValue = -1;
		params.put(tmpValue);
		params.put(tmpValue);
		geneticT2.setLength(params.array().length + 5);
		geneticT2.setParams(params.array());
		sendData(JsonParseUtils.jsonToXdevice(TableModule.getInstance()
				.QueryJson(mac)), geneticT2.pack());
	}

	/**
	 * 功能：获取周电量接口
	 * mac (String) 设备Mac地址
	 * year  (int)  年份
	 * week  (int)  周
	 *
	 */
	public void getWeekEnergyData(String mac, int year, int week) {
		// Uses the same layout as the month request, with the week number in place of the month.
		GeneticT2 geneticT2 = new GeneticT2();
		geneticT2.setTag1((byte) 0xFD);
		geneticT2.setTag2((byte) 0x05);
		geneticT2.setCmd(POWER_DATA_WEEK_CMD);
		ByteBuffer params = ByteBuffer.allocate(0x04);
		params.put((byte)year);
		params.put((byte)week);
		byte tmpValue = -1;
		params.put(tmpValue);
		params.put(tmpValue);
		geneticT2.setLength(params.array().length + 5);
		geneticT2.setParams(params.array());
		sendData(JsonParseUtils.jsonToXdevice(TableModule.getInstance()
				.QueryJson(mac)), geneticT2.pack());
	}

	/**
	 * 功能：获取今日电量接口
	 */
	public void getTodayEnergyData(String mac) {
		// Sends only the two 0xFF bytes (length 7). It differs from the two power requests below
		// only in the command code.
		GeneticT2 geneticT2 = new GeneticT2();
		geneticT2.setTag1((byte) 0xFD);
		geneticT2.setTag2((byte) 0x05);
		geneticT2.setCmd(POWER_DATA_DAY_CMD);
		ByteBuffer params = ByteBuffer.allocate(0x02);
		byte tmpValue = -1;
		params.put(tmpValue);
		params.put(tmpValue);
		geneticT2.setLength(params.array().length + 5);
		geneticT2.setParams(params.array());
		sendData(JsonParseUtils.jsonToXdevice(TableModule.getInstance()
				.QueryJson(mac)), geneticT2.pack());
	}

	/**
	 * 功能：获取24小时功率接口
	 */
	public void get24HourPowerData(String mac) {
		// Sends the same two-byte 0xFF block as the day request, with POWER_DATA_NOW_CMD.
		GeneticT2 geneticT2 = new GeneticT2();
		geneticT2.setTag1((byte) 0xFD);
		geneticT2.setTag2((byte) 0x05);
		geneticT2.setCmd( POWER_DATA_NOW_CMD );
		ByteBuffer params = ByteBuffer.allocate(0x02);
		byte tmpValue = -1;
		params.put(tmpValue);
		params.put(tmpValue);
		geneticT2.setLength(params.array().length + 5);
		geneticT2.setParams(params.array());
		sendData(JsonParseUtils.jsonToXdevice(TableModule.getInstance()
				.QueryJson(mac)), geneticT2.pack());
	}

	/**
	 * 功能：获取24小时逐小时功率接口
	 */
	public void getTimelyPowerData(String mac) {
		// Sends the same two-byte 0xFF block, with POWER_DATA_TIME_CMD.
		GeneticT2 geneticT2 = new GeneticT2();
		geneticT2.setTag1((byte) 0xFD);
		geneticT2.setTag2((byte) 0x05);
		geneticT2.setCmd(POWER_DATA_TIME_CMD );
		ByteBuffer params = ByteBuffer.allocate(0x02);
		byte tmpValue = -1;
		params.put(tmpValue);
		params.put(tmpValue);
		geneticT2.setLength(params.array().length + 5);
		geneticT2.setParams(params.array());
		sendData(JsonParseUtils.jsonToXdevice(TableModule.getInstance()
				.QueryJson(mac)), geneticT2.pack());
	}

    /**
     * 功能：获取校准电量接口
     */
    public void getPowerRecaltbrate(XDevice xDevice) {
        // Sends to the given XDevice directly instead of looking it up by MAC.
        GeneticT2 geneticT2 = new GeneticT2();
        geneticT2.setTag1((byte) 0xFD);
        geneticT2.setTag2((byte) 0x05);
        geneticT2.setCmd(POWER_RECALIBRATE_CMD );
        ByteBuffer params = ByteBuffer.allocate(0x02);
        byte tmpValue = -1;
        params.put(tmpValue);
        params.put(tmpValue);
        geneticT2.setLength(params.array().length + 5);
        geneticT2.setParams(params.array());
        sendData(xDevice, geneticT2.pack());
    }

    /**
     * 功能：设置校准电量接口
     */
    public void sendPowerRecaltbrate(XDevice xDevice, int value, int dotValue) {
        // Sends element 3 of int2Bytes for value and for dotValue, one byte each, followed by FF
        // FF, giving length 9.
        GeneticT2 geneticT2 = new GeneticT2();
        geneticT2.setTag1((byte) 0xFD);
        geneticT2.setTag2((byte) 0x05);
        geneticT2.setCmd( POWER_RECALIBRATE_VALUE_CMD );
        byte[] byteValue = XlinkUtils.int2Bytes(value);
        byte[] dotByte = XlinkUtils.int2Bytes(dotValue);
        ByteBuffer params = ByteBuffer.allocate(0x04);
        params.put(byteValue[3]);
        params.put(dotByte[3]);
        byte tmpValue = -1;
        params.put(tmpValue);
        params.put(tmpValue);
        geneticT2.setLength(params.array().length + 5);
        geneticT2.setParams(params.array());
        sendData(xDevice, geneticT2.pack());
    }

	/**
	 * 功能：获取开关实时功率接口
	 * @param xDevice  (Xdevice)
	 */
	public void getTimelyPowerAndGPIOStatus(XDevice xDevice) {
		// Sends a status and power poll with two 0xFF bytes to the device passed in.
		GeneticT2 geneticT2 = new GeneticT2();
		geneticT2.setTag1((byte) 0xFD);
		geneticT2.setTag2((byte) 0x05);
		geneticT2.setCmd( SWITCH_POWER_DATA_CMD );
		ByteBuffer params = ByteBuffer.allocate(0x02);
		byte tmpValue = -1;
		params.put(tmpValue);
		params.put(tmpValue);
		geneticT2.setLength(params.array().length + 5);
		geneticT2.setParams(params.array());
		sendData(xDevice, geneticT2.pack());
	}
    /**
     * Builds the same frame as the XDevice overload, addressed by MAC through the stored JSON.
     */
    public void getTimelyPowerAndGPIOStatus(String mac) {
        GeneticT2 geneticT2 = new GeneticT2();
        geneticT2.setTag1((byte) 0xFD);
        geneticT2.setTag2((byte) 0x05);
        geneticT2.setCmd( SWITCH_POWER_DATA_CMD );
        ByteBuffer params = ByteBuffer.allocate(0x02);
        byte tmpValue = -1;
        params.put(tmpValue);
        params.put(tmpValue);
        geneticT2.setLength(params.array().length + 5);
        geneticT2.setParams(params.array());
        sendData(JsonParseUtils.jsonToXdevice(TableModule.getInstance()
                .QueryJson(mac)), geneticT2.pack());
    }

    /**
	 * 功能：获取24小时逐小时功率数据转换成float
	 * param  (byte[])24小时逐小时功率数据
	 */
	public float[] convert24HourPowerDataToFloat(byte[] powerData) {
		// Reads the reply as follows: bytes 2-3 hold a big-endian byte count, and 4-byte samples
		// start at byte 5. Input shorter than 4 bytes yields an empty array.
		if (powerData == null || powerData.length < 4) {
			return new float[0];
		}
		// The mask trims the sign-extended high byte to 16 bits so the count reads as unsigned.
		// Bytes 0x00 0x60 give 96, which is 24 samples.
		int count = (((powerData[2] << 8) & 0xFFFF)
                                    + (powerData[3] & 0xFF))
                                    / GPIO_DATA_LENGTH_4BYTE;
		// Capping by the bytes actually present keeps a short reply from indexing past the array.
		// A 61-byte reply whose count says 24 yields only (61-5)/4 = 14 samples.
		int available = Math.max(0, powerData.length - 5) / GPIO_DATA_LENGTH_4BYTE;
		float[] outData = new float[Math.min(count, available)];
		for (int i = 0; i < outData.length; i++) {
			// Sample i spans bytes 5+4i through 8+4i.
			byte[] data = new byte[] { powerData[GPIO_DATA_LENGTH_4BYTE * i
					+ 5 + 0], powerData[GPIO_DATA_LENGTH_4BYTE * i + 5 + 1],
					powerData[GPIO_DATA_LENGTH_4BYTE * i + 5 + 2],
					powerData[GPIO_DATA_LENGTH_4BYTE * i + 5 + 3] };
			outData[i] = powerCalculation(data);
		}

		return outData;
	}

	/**
	 * 功能：计算4个字节的功率数据
	 * param  ( param.length == 4 )
	 */
	public float powerCalculation(byte[] param) {

		// A sample of all 0xFF bytes means no data and returns 0.0 without conversion.
		boolean exit = true;
        float value = 0.0f;
		for (int i = 0; i < param.length; i++) {
			if (param[i] != -1) {
				exit = false;
				break;
			}
		}
        if (!exit) {
            long iValue = 0;
            for (int i = 0; i < param.length; i++) {
                // Combines the bytes big-endian as unsigned values in a long, so a set top bit
                // stays positive. For example, 00 01 00 00 becomes 65536.
                iValue = ((iValue << 8) & 0xFFFFFFFF) | (param[i] & 0xFF);
            }
            value = iValue * powerConversionRate;
            if (value < powerLowFilter)
                value = 0.0f;
        }
		return value;
	}

	/**
	 * 功能：获取电量数据并转换成float
	 * param  (byte[])年、月、周、电量数据
	 */
	public float[] convertEnergyDataToFloat(byte[] energyData) {
		// Uses the same layout as the power reply but with 3-byte samples at 5+3i. A count field
		// of 36 with a 41-byte reply gives 12 samples.
		if (energyData == null || energyData.length < 4) {
			return new float[0];
		}
		int count = (((energyData[2] << 8) & 0xFFFF)
                                    + (energyData[3] & 0xFF))
                                    / GPIO_DATA_LENGTH_3BYTE;
		int available = Math.max(0, energyData.length - 5) / GPIO_DATA_LENGTH_3BYTE;
		float[] outData = new float[Math.min(count, available)];
		for (int i = 0; i < outData.length; i++) {
			byte[] data = new byte[] { energyData[GPIO_DATA_LENGTH_3BYTE * i
					+ 5 + 0], energyData[GPIO_DATA_LENGTH_3BYTE * i + 5 + 1],
					energyData[GPIO_DATA_LENGTH_3BYTE * i + 5 + 2] };
			outData[i] = energyCalculation(data);
		}
		return outData;
	}

	/**
	 * 功能：计算3个字节的电量数据
	 * param  ( param.length == 3 )
	 */
	public float energyCalculation(byte[] param) {

        // A sample of all 0xFF bytes returns 0.0.
        boolean isAllFF = true;
        float value = 0.0f;
        for (int i = 0; i < param.length; i++) {
            if (param[i] != -1) {
                isAllFF = false;
                break;
            }
        }
        if (!isAllFF) {
            long iValue = 0;
            for (int i = 0; i < param.length; i++) {
                // Builds a 24-bit unsigned big-endian value. 00 0C 80 gives 3200, which is 1.0 kWh
                // after conversion. Unlike power, no low-value filter follows.
                iValue = ((iValue << 8) & 0xFFFFFF) | (param[i] & 0xFF);
            }
            value = iValue * energyConversionRate;
        }
		return value;
	}

    /**
     * 功能：获取版本号
     */
    public void getModelVersion(String mac) {
        // Sends the version query with no parameters, so the length field is 5.
        GeneticT2 geneticT2 = new GeneticT2();
        geneticT2.setTag1((byte) 0xFD);
        geneticT2.setTag2((byte) 0x05);
        geneticT2.setCmd(DEVICE_VERSION_CMD);
        geneticT2.setLength(5);
        sendData(JsonParseUtils.jsonToXdevice(TableModule.getInstance()
                .QueryJson(mac)), geneticT2.pack());
    }

    /**
     * 功能：升级版本
     */
    public void upgradeModelVersion(String mac, String url) {
        // Builds the OTA parameters as one length byte followed by the URL bytes.
        GeneticT2 geneticT2 = new GeneticT2();
        geneticT2.setTag1((byte) 0xFD);
        geneticT2.setTag2((byte) 0x05);
        geneticT2.setCmd(DEVICE_OTA_CMD);
        // The URL must encode to exactly url.length() bytes in the platform default charset, as
        // plain ASCII does. Otherwise put throws BufferOverflowException. A null url throws
        // NullPointerException.
        ByteBuffer params = ByteBuffer.allocate(1 + url.length());
        // Only element 3 of int2Bytes(url.length()) is sent as the length byte.
        params.put(XlinkUtils.int2Bytes(url.length())[3]);
        ByteBuffer buffUrl = ByteBuffer.wrap(url.getBytes());
        params.put(buffUrl);
        geneticT2.setLength(params.array().length + 5);
        geneticT2.setParams(params.array());
        sendData(JsonParseUtils.jsonToXdevice(TableModule.getInstance()
                .QueryJson(mac)), geneticT2.pack());
    }


    /**
	 * 功能：定周接口
	 * 参数：
	 * mac (String) 设备Mac地址
	 * num     (int)    定时编号
	 * WeekDaysInfo    (WeekDaysInfo) 周时间
	 * hour    (int)    小时
	 * min     (int)    分钟
	 * isOpen  (boolean true：开|false：关)
	 * isEnable   (boolean) 使能
	 * isSet      (boolean)true set|fasle modify
	 */
	public void setTimerWeek(String mac, int num, WeekDaysInfo weekdays, int hour,
									int min, boolean isOpen, boolean isEnable, boolean isSet) {
		// Builds a raw 11-byte frame: FD 02, length 0x000B, set or modify code, timer number, type
		// byte, weekday mask, hour, minute, action status.
		ByteBuffer bf = ByteBuffer.allocate(11);
		bf.put((byte) 0xFD);
		bf.put((byte) 0x02);
		bf.put((byte) 0x00);
		bf.put((byte) 0x0B);
		if (isSet)
			bf.put(TIMER_SET);
		else
			bf.put(TIMER_MODIFY);

		bf.put((byte) num);
		// Type 2 marks a single-action timer, and setting the high bit (0x82) disables it.
		// unpackAll reads these same nibbles back.
		if (isEnable)
			bf.put((byte) 0x02);
		else
			bf.put((byte) 0x82);

		// weekdays must be non-null; castToByte supplies the one-byte day mask.
		bf.put(weekdays.castToByte());
		bf.put((byte) hour);
		bf.put((byte) min);
		if (isOpen)
            bf.put(XlinkUtils.int2Bytes(sGPIOOpenStatus)[3]);
		else
            bf.put(XlinkUtils.int2Bytes(sGPIOCloseStatus)[3]);
		sendData( JsonParseUtils.jsonToXdevice(TableModule.getInstance()
				.QueryJson(mac)), bf.array());
	}

	/**
	 * 功能:定周接口
	 * 参数：
	 * mac (String) 设备Mac地址
	 * num     (int)    定时编号
	 * WeekDaysInfo    (WeekDaysInfo) 周时间
	 * hour1    (int)    小时
	 * min1     (int)    分钟
	 * hour2    (int)    关闭小时
	 * min2     (int)    关闭分钟
	 * isEnable   (boolean) 使能
	 * isOpen     (boolean) true：先开后关|false：先关后开
	 * isSet      (boolean)true set|fasle modify
	 */
	public void setTimerWeeks(String mac, int num, WeekDaysInfo weekdays, int hour1,
			int min1, int hour2, int min2, boolean isEnable, boolean isOpen, boolean isSet) {
		// Builds a raw 14-byte frame with length field 0x0E. It has two time pairs and two
		// statuses, using type 4, or 0x84 when disabled.
		ByteBuffer bf = ByteBuffer.allocate(14);
		bf.put((byte) 0xFD);
		bf.put((byte) 0x02);
		bf.put((byte) 0x00);
		bf.put((byte) 0x0E);
		if (isSet)
			bf.put(TIMER_SET);
		else
			bf.put(TIMER_MODIFY);
		bf.put((byte) num);

		if (isEnable)
			bf.put((byte) 0x04);
		else
			bf.put((byte) 0x84);

		bf.put(weekdays.castToByte());
        // With isOpen, the frame holds hour1/min1 then hour2/min2, with statuses open then close.
        // Otherwise the pairs swap and the statuses become close then open. Either way, hour2/min2
        // always travels with the close status.
        if (isOpen) {
            bf.put((byte) hour1);
            bf.put((byte) min1);
            bf.put((byte) hour2);
            bf.put((byte) min2);
            bf.put(XlinkUtils.int2Bytes(sGPIOOpenStatus)[3]);
            bf.put(XlinkUtils.int2Bytes(sGPIOCloseStatus)[3]);
        } else {
            bf.put((byte) hour2);
            bf.put((byte) min2);
            bf.put((byte) hour1);
            bf.put((byte) min1);
            bf.put(XlinkUtils.int2Bytes(sGPIOCloseStatus)[3]);
            bf.put(XlinkUtils.int2Bytes(sGPIOOpenStatus)[3]);
        }
		// flip only moves position and limit. array() still returns all 14 backing bytes, and
		// every one of them has been written.
		bf.flip();
		sendData(JsonParseUtils.jsonToXdevice(TableModule.getInstance()
				.QueryJson(mac)), bf.array());
	}

	/**
	 * 功能:删除定时
	 * 参数：
	 * mac (String) 设备Mac地址
	 * iIndex (int)  定时编号
	 */
	public void deleteTimer(String mac, int iIndex) {
		// Builds a 6-byte delete frame: FE 02, the short 2 written big-endian (ByteBuffer's
		// default order), TIMER_DELETE, then the timer index byte.
		ByteBuffer bf = ByteBuffer.allocate(6);
		bf.put((byte) 0xFE);
		bf.put((byte) 0x02);
		bf.putShort((short) 0x0002);
		bf.put(TIMER_DELETE);
		bf.put((byte)iIndex);
		sendData(JsonParseUtils.jsonToXdevice(TableModule.getInstance()
				.QueryJson(mac)), bf.array());
	}

	/**
	 * 功能：解析定时信息
	 * int : size 长度
	 * byte[] ：数据
	 */
	public List<TimeInfo> unpackAll(int size, byte[] data) {
		// Walks records laid out like the frames from setTimerWeek and setTimerWeeks: 11 or 14
		// bytes each, with the first record's type byte at offset 6.
		List<TimeInfo> time = new ArrayList<>();
		// 0xFFFFFFFD equals the byte 0xFD widened to int. The loop therefore counts every 0xFD
		// byte in data and uses that as the record bound; size is not used.
		int iFlag = 0xFFFFFFFD;
		int iEndIndex = 6;
		int iTimer = 0;
		byte[] timers = null;
		for (byte flag : data) {
			if (Integer.valueOf(flag) == iFlag)
				iTimer++;
		}
        // Stops once iEndIndex reaches the end of data.
        for (int index = 0; index < iTimer; index++) {
			if (iEndIndex >= data.length)
				break;
			TimeInfo t = new TimeInfo();
			if ((data[iEndIndex] & 0xF) == 1) {
				continue;
			} else if ((data[iEndIndex] & 0xF) == 2) {
				// For type 2, the 6 bytes from the timer number (iEndIndex - 1) through the status
				// go to unpackWeek. The next type byte is 11 further on, for example 6 then 17.
				// copyOfRange pads with zeros past the end of data.
				timers = Arrays.copyOfRange(data, iEndIndex - 1, iEndIndex + 5);
				t = unpackWeek(timers);
				// A clear high nibble means enabled, matching the 0x02/0x82 and 0x04/0x84 values
				// that are sent.
				if ((data[iEndIndex] & 0xF0) == 0 )
					t.isEnable = true;
				else
					t.isEnable = false;
				time.add(t);
				iEndIndex += 11;
			} else if ((data[iEndIndex] & 0xF) == 3) {
				continue;
			} else if ((data[iEndIndex] & 0xF) == 4) {
				// For type 4, copies 9 bytes, from the timer number through the second status. The
				// next type byte is 14 further on.
				timers = Arrays.copyOfRange(data, iEndIndex - 1, iEndIndex + 8);
				t = unpackWeeks(timers);
				if ((data[iEndIndex] & 0xF0) == 0)
					t.isEnable = true;
				else
					t.isEnable = false;
				time.add(t);
				iEndIndex += 14;
			}
		}
		return time;
	}

	/* 解析定时条目 */
	public TimeInfo unpackWeek(byte[] data) {

		// Reads data[0] as the timer number, then type, weekday mask, hour, minute, and the status
		// at index 5. Fewer than 6 bytes throws IndexOutOfBoundsException.
		ByteBuffer bf = ByteBuffer.allocate(data.length);
		bf.put(data);
		TimeInfo time = new TimeInfo();
		// TYPE_OF_TIMER keeps the whole byte, including the disable bit.
		time.NUM_OF_TIME = bf.get(0);
		time.TYPE_OF_TIMER = bf.get(1);
		time.weekdays = new WeekDaysInfo().pack(bf.get(2));
		time.hour = bf.get(3);
		time.min = bf.get(4);
		// status is true when bit value 2 (sGPIOOpenStatus) is set, so open (2) reads true and
		// close (1) reads false.
		if ((data[5] & sGPIOOpenStatus) > 0)
			time.status = true;
		else
			time.status = false;
		return time;
	}

	/*
	 * 解析定时条目
	 * */
	public TimeInfo unpackWeeks(byte[] data) {
		// Reads nine bytes. hour/min and hour_After/min_After follow frame order, so for a timer
		// sent with isOpen false, hour/min hold the caller's hour2/min2.
		ByteBuffer bf = ByteBuffer.allocate(data.length);
		bf.put(data);
		TimeInfo time = new TimeInfo();
		time.NUM_OF_TIME = bf.get(0);
		time.TYPE_OF_TIMER = bf.get(1);
		time.weekdays = new WeekDaysInfo().pack(bf.get(2));

		time.hour = bf.get(3);
		time.min = bf.get(4);
		time.hour_After = bf.get(5);
		time.min_After = bf.get(6);
		// status reflects only the first action's status byte, at index 7.
		if ((data[7] & sGPIOOpenStatus) > 0)
			time.status = true;
		else
			time.status = false;
		return time;
	}

	/**
	 * 功能：获取全部定时信息
	 * param （String) 设备Mac地址
	 */
	public void getAllTimers(String mac) {
		// Builds a 5-byte query frame: FD 02, the short 1, then TIMER_QUERYALL.
		ByteBuffer bf = ByteBuffer.allocate(5);
		bf.put((byte) 0xFD);
		bf.put((byte) 0x02);
		bf.putShort((short) (0x0001));

		bf.put(TIMER_QUERYALL);
		sendData( JsonParseUtils.jsonToXdevice(TableModule.getInstance()
				.QueryJson(mac)), bf.array());
	}

    /**
     * 功能：将APP方的时区值同步到设备中
     * param （String) 设备Mac地址
     */
    public void setTimeDvalue(String mac) {
        // Writes FD 02, then the zone value from DateTimeUtil, then DEVICE_SET_TIME_CMD. array()
        // sends all 5 bytes, and any byte not written stays 0.
        ByteBuffer bf = ByteBuffer.allocate(5);
        bf.put((byte) 0xFD);
        bf.put((byte) 0x02);
        bf.put(DateTimeUtil.getZoneDValue());
        bf.put(DEVICE_SET_TIME_CMD);
        sendData(JsonParseUtils.jsonToXdevice(TableModule.getInstance()
                .QueryJson(mac)), bf.array());
    }

}
