/*
 * Turns JSON text from the server into app objects and, for list responses, replaces the local
 * scene or device table with the parsed rows. Each parser catches its own errors and prints the
 * stack trace, so callers get null or a partly filled result instead of an exception. The list
 * parsers clear the table first and then save one row per array element.
 */
package com.cymetro.wifiswitch.util;

import com.cymetro.wifiswitch.entity.DeviceInfo;
import com.cymetro.wifiswitch.entity.SceneInfo;
import com.cymetro.wifiswitch.entity.UserInfo;
import com.cymetro.wifiswitch.sqlite.TableModule;
import com.cymetro.wifiswitch.sqlite.TableScene;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseUtils {

    /**
     * Values accepted as the type argument of parseJsonToId; each is also the JSON key read as the
     * id for that type.
     */
    public static String SCENE_ID = "sceneId";
    public static String DEVICE_ID = "deviceId";

    /**
     * 解析用户信息
     */
    public static UserInfo parseJsonToUserInfo(String json) {
        // Stays null when the text is not a JSON object or when the UserInfo constructor throws.
        UserInfo userInfo = null;
        try {
            JSONObject obj = new JSONObject(json);
            userInfo = new UserInfo(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    public static SceneInfo parseJsonToSceneInfo(String json) {
        SceneInfo sceneInfo = null;
        try {
            JSONObject obj = new JSONObject(json);
            // A single scene is built in edit mode, while list entries are built in get mode.
            sceneInfo = new SceneInfo(obj, SceneInfo.SCANCE_EDIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sceneInfo;
    }

    //更新场景列表
    public static void parseJsonToSceneInfoList(String json) {

        try {
            JSONArray jsonArray = new JSONArray(json);
            // The table is cleared only after the text parses as an array. If a later element
            // fails, the loop stops and only the rows saved before that element remain.
            TableScene.getInstance().DeleteAll();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                SceneInfo sceneInfo = new SceneInfo(obj, SceneInfo.SCANCE_GET);
                TableScene.getInstance().Save(sceneInfo.getSceneNo(), sceneInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static DeviceInfo parseJsonToDeviceInfo(String json) {
        DeviceInfo deviceInfo = null;
        try {
            JSONObject obj = new JSONObject(json);
            deviceInfo = new DeviceInfo(obj, DeviceInfo.DEVICE_EDIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }


    //更新设备列表，返回拼接后的设备mac
    public static String parseJsonToDeviceInfoList(String json) {
        String mac = null;
        try {
            JSONArray jsonArray = new JSONArray(json);
            TableModule.getInstance().DeleteAll();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                DeviceInfo deviceInfo = new DeviceInfo(obj, DeviceInfo.DEVICE_GET);
                // Each device row is keyed by its MAC address.
                TableModule.getInstance().Save(deviceInfo.getMacAddress(), deviceInfo);
                // MAC addresses are joined with no separator, so "AA" then "BB" gives "AABB". The
                // result stays null for an empty array or when parsing fails before the first
                // element.
                mac = (mac == null ? "" : mac) + deviceInfo.getMacAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac;
    }


    public static Object[] parseJsonToId(String json, String type) {
        Object[] object = new Object[2];
        try {
            JSONObject obj = new JSONObject(json);
            // type must be non-null. SCENE_ID or DEVICE_ID chooses which key is read as the id,
            // and any other value stores an empty id. If a key is missing, the exception is caught
            // and any slot not yet filled stays null, so callers must check both entries.
            if (type.equals(SCENE_ID))
                object[0] = obj.getString(SCENE_ID);
            else if (type.equals(DEVICE_ID))
                object[0] = obj.getString(DEVICE_ID);
            else
                object[0] = "";
            object[1] = obj.getBoolean("state");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public static XDevice jsonToXdevice(String json) {
        XDevice device = null;
        try {
            // Only JSONException is caught here; any other exception from the SDK conversion
            // reaches the caller.
            device = XlinkAgent.JsonToDevice(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return device;
    }




}
