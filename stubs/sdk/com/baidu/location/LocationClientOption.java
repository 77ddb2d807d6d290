// Stand-in for the Baidu location SDK's options (not served by any registry); LocationClient uses the scan span alone.
package com.baidu.location;

public class LocationClientOption {
    private int scanSpan;

    public void setOpenGps(boolean open) {
    }

    public void setCoorType(String type) {
    }

    public void setPriority(int priority) {
    }

    public void setProdName(String name) {
    }

    public void setScanSpan(int ms) {
        scanSpan = ms;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setAddrType(String type) {
    }
}
