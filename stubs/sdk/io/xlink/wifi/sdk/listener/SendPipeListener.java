// Stand-in for the xlink Wi-Fi SDK's pipe-send callback (the SDK is not served by any registry).
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface SendPipeListener {
    /** 0 = delivered, -100 = the device did not answer; msgId is the value sendPipeData returned. */
    void onSendLocalPipeData(XDevice device, int result, int msgId);
}
