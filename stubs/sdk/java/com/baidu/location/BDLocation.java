/*
 * Small stand-in for the Baidu location SDK's BDLocation (com.baidu.location), written from this
 * app's callers: a location fix. A new BDLocation() is empty (no city, 0/0); LocationClient fills
 * the ones it delivers.
 */
package com.baidu.location;

public class BDLocation {

    String city;
    double latitude;
    double longitude;
    String addrStr;

    public BDLocation() {
    }

    public String getCity() {
        return city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
