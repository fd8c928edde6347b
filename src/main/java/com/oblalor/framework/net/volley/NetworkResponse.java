package com.oblalor.framework.net.volley;

import java.util.Map;
import java.util.TreeMap;

/**
 * 网络请求返回的数据和头信息. Header names are looked up without regard to case.
 */
public class NetworkResponse {
    /** HTTP状态码 */
    public final int statusCode;

    /** 响应内容 */
    public final byte[] data;

    /** 响应头 */
    public final Map<String, String> headers;

    /** True when the data came unchanged from the cache. */
    public final boolean notModified;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified) {
        this.statusCode = statusCode;
        this.data = data;
        // Copied into a case-insensitive map: "content-type" finds "Content-Type". Names that
        // differ only in case keep the last value given.
        this.headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        this.headers.putAll(headers);
        this.notModified = notModified;
    }
}
