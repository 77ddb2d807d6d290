// Stand-in for the Baidu location SDK's options (not served by any registry); LocationClient needs none of them.
package com.baidu.location;

public class LocationClientOption {
    public void setOpenGps(boolean open) {
    }

    public void setCoorType(String type) {
    }

    public void setPriority(int priority) {
    }

    public void setProdName(String name) {
    }

    public void setScanSpan(int ms) {
    }

    public void setAddrType(String type) {
    }
}
