package com.oblalor.jianzhi.http;

import com.oblalor.framework.net.volley.NetworkResponse;
import com.oblalor.framework.net.volley.ParseError;
import com.oblalor.framework.net.volley.Response;
import com.oblalor.framework.net.volley.toolbox.HttpHeaderParser;
import com.oblalor.framework.net.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a JSONObject as the body (none when null) and hands back the answer as a JSONObject;
 * an answer that is no JSON object becomes a ParseError.
 */
public class MyJsonRequest extends JsonRequest<JSONObject> {

    public MyJsonRequest(int method, String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null object stays null here instead of being turned into text.
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, and is UTF-8 when none is named. For
            // example, "application/json; charset=GBK" decodes as GBK.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // The cache entry is built from the response headers.
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
