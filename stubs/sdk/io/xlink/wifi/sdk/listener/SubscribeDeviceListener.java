// Stand-in for the xlink Wi-Fi SDK's subscribe callback (the SDK is not served by any registry).
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface SubscribeDeviceListener {
    void onSubscribeDevice(XDevice device, int code);
}
