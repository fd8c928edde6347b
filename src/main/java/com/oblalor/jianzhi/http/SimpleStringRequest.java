/*
 * Keeps the caller's params map by reference, without copying it, and hands it to the base request
 * from getParams.
 */
package com.oblalor.jianzhi.http;

import com.oblalor.framework.net.volley.Response;
import com.oblalor.framework.net.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A string request whose body is the given params, form-encoded (none when null).
 */
public class SimpleStringRequest extends StringRequest {
    private final Map<String, String> mParams;

    public SimpleStringRequest(int method, String url, Map<String, String> params,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mParams = params;
    }

    @Override
    protected Map<String, String> getParams(String url) {
        // The url argument is ignored; every call returns the same map.
        return mParams;
    }
}
