/*
 * Holds one chunk of captured network data, the tracker it came from, and which part of a request
 * or response it is.
 */
package com.oblalor.jianzhi.trafficstat;

/**
 * 流量信息
 */
public class Traffic {

    /**
     * Each of the four types is a separate bit (1, 2, 4, 8), so dataType can be tested with a
     * bitwise AND.
     */
    public static final int DATA_TYPE_REQUEST_HEADER = 1;
    public static final int DATA_TYPE_REQUEST_BODY = 1 << 1;
    public static final int DATA_TYPE_RESPONSE_HEADER = 1 << 2;
    public static final int DATA_TYPE_RESPONSE_BODY = 1 << 3;

    public TrafficTracker tracker;

    public int dataType;

    public byte[] data;

}
