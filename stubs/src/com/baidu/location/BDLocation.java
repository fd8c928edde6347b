// Stand-in for Baidu location's BDLocation: one fix, or a failed one (a type other than the four below).
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 1;
    public static final int TypeNetWorkLocation = 2;
    public static final int TypeOffLineLocation = 3;
    public static final int TypeCacheLocation = 4;
    static final int TypeNone = 0;

    int locType;
    double latitude;
    double longitude;
    String cityCode;
    String city;
    String addrStr;
    String time;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "type " + locType + " at " + time + ": " + latitude + "," + longitude + " " + cityCode + " " + city
                + " " + addrStr;
    }
}
