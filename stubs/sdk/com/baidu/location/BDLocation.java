// Stand-in for the Baidu location SDK's fix (not served by any registry).
package com.baidu.location;

public class BDLocation {
    private final double latitude, longitude;
    private final String city;

    BDLocation(double latitude, double longitude, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** From Android's Geocoder; null when it knows no place there. */
    public String getCity() {
        return city;
    }
}
