// Stand-in for the xlink Wi-Fi SDK's scan callback (the SDK is not served by any registry).
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public abstract class ScanDeviceListener {
    public abstract void onGotDeviceByScan(XDevice device);
}
