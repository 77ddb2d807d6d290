// Stand-in for the HF module library's Android helper (not served by any registry).
package com.hf.Unity;

import android.content.Context;
import android.net.wifi.WifiManager;

public class AndroidAdaptor {
    private final Context context;

    public AndroidAdaptor(Context context) {
        this.context = context;
    }

    /** The SSID WifiManager reports, without its quotes. */
    public String getWifiSSID() {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wm.getConnectionInfo().getSSID();
        return ssid == null ? "" : ssid.replace("\"", "");
    }
}
