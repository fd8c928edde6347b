/*
 * Plain holder for one location result; JZLocationManager fills latitude, longitude, city code and
 * name, time and address, leaving the other fields at their defaults.
 */
package com.oblalor.jianzhi.map;

public class LocationInfo {
    public double latitude;
    public double longitude;
    public double radius;
    public float speed;
    public int operationers;
    public int locType;
    public String address;
    public String provider;
    public String time;
    public String cityCode;
    public String cityName;
    public int cityScriptIndex;
}
