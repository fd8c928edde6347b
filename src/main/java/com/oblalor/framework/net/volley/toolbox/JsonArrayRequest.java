/*
 * Fetches a URL by GET and parses the response body as a JSON array, yielding a cache entry built
 * from the response headers on success or a ParseError on failure.
 */
package com.oblalor.framework.net.volley.toolbox;

import com.oblalor.framework.net.volley.NetworkResponse;
import com.oblalor.framework.net.volley.ParseError;
import com.oblalor.framework.net.volley.Response;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 从特定URL获取JSONArray返回.
 */
public class JsonArrayRequest extends JsonRequest<JSONArray> {


    public JsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // Always GET with a null body.
        super(Method.GET, url, null, listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        Response<JSONArray> result;
        try {
            // The charset comes from the response headers, falling back to utf-8 when they name
            // none.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // The cache entry is derived from the same response's headers, so the parsed array is
            // cached alongside it.
            result = Response.success(new JSONArray(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset and malformed JSON both end up as a ParseError wrapping the
            // cause.
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }
}
