// Stand-in for the xlink Wi-Fi SDK's device handle (the SDK is not served by any registry).
package io.xlink.wifi.sdk;

import java.net.InetAddress;

public class XDevice {
    String mac, productId;
    int deviceId;
    boolean init;
    InetAddress address;

    public String getMacAddress() {
        return mac;
    }

    public boolean isInit() {
        return init;
    }

    public boolean isValidId() {
        return deviceId > 0;
    }

    public InetAddress getAddress() {
        return address;
    }
}
