// Stand-in for the xlink Wi-Fi SDK's network listener (the SDK is not served by any registry).
// XlinkAgent calls it back; MyApplication implements it and turns each call into the app's events.
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface XlinkNetListener {
    /** start() finished: 0 = the local network is up. */
    void onStart(int code);

    /** login() finished: 0 = connected to the cloud. */
    void onLogin(int code);

    /** Local network lost. */
    void onLocalDisconnect(int code);

    /** Cloud connection lost; XlinkAgent.CODE_LOGGED_IN_ELSEWHERE when the account logged in on another phone. */
    void onDisconnect(int code);

    /** A pipe frame arrived from a plug (a reply or pushed by the plug). */
    void onRecvPipeData(XDevice device, byte[] data);

    /** A plug's connection state changed (XlinkAgent.STATE_*). */
    void onDeviceStateChanged(XDevice device, int state);
}
