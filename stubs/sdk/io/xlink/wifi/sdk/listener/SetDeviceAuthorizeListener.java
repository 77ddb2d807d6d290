// Stand-in for the xlink Wi-Fi SDK's set-authorize-code callback (the SDK is not served by any registry).
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface SetDeviceAuthorizeListener {
    void onSetLocalDeviceAuthorizeCode(XDevice device, int code, int messageId);
}
