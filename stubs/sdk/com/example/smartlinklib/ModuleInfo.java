// Stand-in for the SmartLink library's module record (not served by any registry).
package com.example.smartlinklib;

public class ModuleInfo {
    private final String mac;

    ModuleInfo(String mac) {
        this.mac = mac;
    }

    /** Written as XDevice.getMacAddress() writes it. */
    public String getMac() {
        return mac;
    }
}
