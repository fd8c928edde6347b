package com.oblalor.framework.net.volley;

/**
 * Failures are reported by throwing VolleyError, never by returning a response.
 */
public interface Network {
    /**
     * http request
     *
     * @param request to perform
     * @return 指定请求的响应
     */
    public NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
