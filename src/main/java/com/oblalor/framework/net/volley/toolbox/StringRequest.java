/*
 * Reads the response body as text and hands it, with the URL, to the listener; the single-URL
 * constructor makes a GET.
 */
package com.oblalor.framework.net.volley.toolbox;

import com.oblalor.framework.net.volley.NetworkResponse;
import com.oblalor.framework.net.volley.Request;
import com.oblalor.framework.net.volley.Response;

import java.io.UnsupportedEncodingException;

/**
 * 以String形式返回响应的请求; a body naming no charset is read as UTF-8.
 */
public class StringRequest extends Request<String> {
    private final Response.Listener<String> mListener;

    public StringRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(getUrl(), response);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Example: "Content-Type: text/plain; charset=ISO-8859-1" decodes as ISO-8859-1; with
            // no charset named, the body is read as UTF-8.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            // A charset name the platform does not support falls back to the platform default
            // charset.
            parsed = new String(response.data);
        }
        // The cache entry is null when the headers forbid caching or give no freshness.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
