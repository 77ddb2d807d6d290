// Stand-in for the xlink Wi-Fi SDK's connect-device callback (the SDK is not served by any registry).
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface ConnectDeviceListener {
    /** 0 = connected over the LAN, 1 = through the cloud, 102 auth failed, 110 device offline, 111 not reachable. */
    void onConnectDevice(XDevice device, int result);
}
