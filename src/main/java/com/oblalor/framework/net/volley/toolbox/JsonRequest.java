/*
 * Base for requests that send JSON text as the body. Subclasses parse the answer, and this class
 * hands the parsed result with the request URL to the listener.
 */
package com.oblalor.framework.net.volley.toolbox;

import com.oblalor.framework.net.volley.Request;
import com.oblalor.framework.net.volley.Response;

import java.io.UnsupportedEncodingException;

/**
 * 以JSON文本为请求体的请求; T is the parsed answer.
 */
public abstract class JsonRequest<T> extends Request<T> {
    private static final String PROTOCOL_CHARSET = "utf-8";

    private final Response.Listener<T> mListener;
    private final String mRequestBody;

    public JsonRequest(int method, String url, String requestBody, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        mRequestBody = requestBody;
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(getUrl(), response);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=" + PROTOCOL_CHARSET;
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body yields null, so HurlStack writes no body. Every Java platform must
            // support UTF-8, so the catch is not reached in practice.
            return mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException uee) {
            return null;
        }
    }
}
