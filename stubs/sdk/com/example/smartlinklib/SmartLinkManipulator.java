// Stand-in for the SmartLink Wi-Fi setup library (not served by any registry): it puts one simulated plug on the network.
package com.example.smartlinklib;

import android.content.Context;

import io.xlink.wifi.sdk.SimulatedPlug;

public class SmartLinkManipulator {
    private static final SmartLinkManipulator INSTANCE = new SmartLinkManipulator();
    private String ssid;
    private volatile int attempt;
    private volatile boolean running;

    public interface ConnectCallBack {
        void onConnectTimeOut();

        void onConnectOk();

        void onConnect(ModuleInfo mi);
    }

    public static SmartLinkManipulator getInstence(Context context) {
        return INSTANCE;
    }

    public void setConnection(String ssid, String pwd) {
        this.ssid = ssid;
    }

    /** A plug waiting for setup joins the SSID and is reported with onConnect; no SSID times out. */
    public void Startconnection(final ConnectCallBack callBack) {
        final int mine = ++attempt;
        running = true;
        SimulatedPlug.setUpOne(ssid, mac -> {
            if (!running || mine != attempt)
                return;
            if (mac == null)
                callBack.onConnectTimeOut();
            else
                callBack.onConnect(new ModuleInfo(mac));
        });
    }

    public void StopConnection() {
        running = false;
    }
}
