/*
 * Fetches index data for a city and a location as one GET request and parses the JSON body into
 * MainIndexData with Gson. It caches the raw body through CacheUtil and then hands the parsed
 * object to the caller. A single shared instance comes from the synchronized getInstance. Network
 * errors go to errorListener without a Toast, and when errorListener is null they are dropped
 * silently.
 */
package com.oblalor.jianzhi.service.impl;

import android.net.Uri;

import com.oblalor.framework.net.volley.ParseError;
import com.oblalor.framework.net.volley.Response.ErrorListener;
import com.oblalor.framework.net.volley.Response.Listener;
import com.oblalor.framework.net.volley.VolleyError;
import com.oblalor.jianzhi.config.JZUrlConfig;
import com.oblalor.jianzhi.domain.MainIndexData;
import com.oblalor.jianzhi.service.MainIndexService;
import com.oblalor.jianzhi.utils.CacheUtil;
import com.oblalor.jianzhi.utils.DLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;

public class MainIndexServiceImpl extends BaseServiceImpl implements MainIndexService {

    private static MainIndexServiceImpl instance;
    /**
     * getMainIndexData adds lat, lng, citydomain and ts to this base through a Uri builder.
     */
    private static final String fRequestUrl = JZUrlConfig.httpUrl + "/api/v1/client/index?";
    private static final String TAG = MainIndexService.class.getSimpleName();

    private MainIndexServiceImpl() {

    }

    /**
     * The whole method is synchronized, so the null check and the creation happen under one lock
     * on the class.
     */
    public static synchronized MainIndexServiceImpl getInstance() {
        if (instance == null) {
            instance = new MainIndexServiceImpl();
        }
        return instance;
    }

    @Override
    public void getMainIndexData(String cityDomain, String lat, String lng, final Listener<MainIndexData> listener,
                                 final ErrorListener errorListener) {
        Uri.Builder builder = Uri.parse(fRequestUrl).buildUpon();
        builder.appendQueryParameter("lat", lat);
        builder.appendQueryParameter("lng", lng);
        builder.appendQueryParameter("citydomain", cityDomain);
        // ts is the current time in milliseconds, so requests made at different moments carry
        // different URLs.
        builder.appendQueryParameter("ts", String.valueOf(new Date().getTime()));
        requestByGet(builder.toString(), null, true, new Listener<String>() {
            @Override
            public void onResponse(String url, String response) {
                // With no listener the response is ignored entirely: it is not parsed or cached,
                // and parse errors are not reported.
                if (listener != null) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<MainIndexData>() {
                    }.getType();
                    MainIndexData mainIndex = null;
                    // On a syntax error, errorListener gets a ParseError, and the response is
                    // neither cached nor passed to listener.
                    try {
                        mainIndex = gson.fromJson(response, type);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        if (errorListener != null) {
                            VolleyError parseError = new ParseError();
                            errorListener.onErrorResponse(url, parseError);
                        }
                        return;
                    }
                    // The raw string is cached under "mainIndex" before the listener runs.
                    CacheUtil.getInstance().saveMainIndexData("mainIndex", response);
                    listener.onResponse(url, mainIndex);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(String url, VolleyError error) {
                if (errorListener != null) {
                    errorListener.onErrorResponse(url, error);
                    DLog.d(TAG, error.toString());
                }
            }
        });
    }
}
