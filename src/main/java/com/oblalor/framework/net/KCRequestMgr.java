/*
 * Singleton that sends string GET and POST requests through one queue and routes each result to
 * the listener stored under its URL. Listeners, POST parameter maps and live requests are kept in
 * URL-keyed maps that the response handlers clear. Only one pending request per URL is tracked,
 * and a second call for the same URL replaces the first call's entries. Headers from setHeader are
 * attached to each request as it is created.
 */
package com.oblalor.framework.net;

import android.content.Context;
import android.text.TextUtils;

import com.oblalor.framework.net.volley.AuthFailureError;
import com.oblalor.framework.net.volley.Request;
import com.oblalor.framework.net.volley.RequestQueue;
import com.oblalor.framework.net.volley.Response;
import com.oblalor.framework.net.volley.VolleyError;
import com.oblalor.framework.net.volley.toolbox.StringRequest;
import com.oblalor.framework.net.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class KCRequestMgr {
    private RequestQueue mQueue = null;

    private Map<String, KCListener.Listener<String>> mListener = null;
    private Map<String, Map<String, String>> mPostMap = null;
    private Map<String, StringRequest> mRequestMap = null;

    /**
     * Static so that setHeader works before any instance exists.
     */
    private static Map<String, String> headMap = new HashMap<String, String>();

    private static KCRequestMgr sInstance = null;

    @SuppressWarnings("deprecation")
    private KCRequestMgr(Context context) {
	mQueue = Volley.newRequestQueue(context);
	mListener = new HashMap<String, KCListener.Listener<String>>();
	mPostMap = new HashMap<String, Map<String, String>>();
	mRequestMap = new HashMap<String, StringRequest>();
    }

    public static KCRequestMgr getKCRequestMgr(Context context) {
	if (sInstance == null) {
	    sInstance = new KCRequestMgr(context);
	}
	return sInstance;
    }

    public static void setHeader(Map head) {
	headMap = head;
    }

    /**
     * String url
     * KCListener<T> listener
     * <p/>
     * 返回值：无
     * <p/>
     * 示例：getRequest(url, listener);
     * <p/>
     * 说明：获取一般的HTTP get请求的String
     */
    public void getRequest(String url, final KCListener.Listener<String> listener) {

	if (TextUtils.isEmpty(url)) {
	    listener.onRequestError(url,null);
	} else {
	    // The handlers look the listener up again by URL, so replacing this entry sends an earlier
	    // request's result to the newer listener.
	    mListener.put(url, listener);
	    StringRequest request = new StringRequest(url, new Response.Listener<String>() {

		@Override
		public void onResponse(String requestUrl, String response) {
		    if (mListener.get(requestUrl) != null) {
			mListener.get(requestUrl).onDataReturned(requestUrl, response);
		    }
		    mListener.remove(requestUrl);
		    mRequestMap.remove(requestUrl);
		}
	    }, new Response.ErrorListener() {

		@Override
		public void onErrorResponse(String url, VolleyError error) {
		    if (mListener.get(url) != null) {
			mListener.get(url).onRequestError(url, new KCError());
		    }
		    mListener.remove(url);
		    mRequestMap.remove(url);
		}
	    });

	    request.setHeaders(headMap);

	    mQueue.add(request);

	    mRequestMap.put(url, request);

	}
    }

    public void postKCString(String url, final Map map, final KCListener.Listener<String> listener) {
	mListener.put(url, listener);
	// Parameters are read from mPostMap only when the base class asks for them. A later post to
	// the same URL therefore changes what a still-unsent request sends.
	mPostMap.put(url, map);
	StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

	    @Override
	    public void onResponse(String requestUrl, String response) {
		if (mListener.get(requestUrl) != null) {
		    mListener.get(requestUrl).onDataReturned(requestUrl, response);
		}
		// Success leaves the mPostMap entry in place; only the error path removes it.
		mListener.remove(requestUrl);
		mRequestMap.remove(requestUrl);
	    }
	}, new Response.ErrorListener() {

	    @Override
	    public void onErrorResponse(String url, VolleyError error) {
		if (mListener.get(url) != null) {
		    mListener.get(url).onRequestError(url, new KCError());
		}
		mListener.remove(url);
		mPostMap.remove(url);
		mRequestMap.remove(url);
	    }
	}) {
	    @Override
	    protected Map<String, String> getParams(String url) throws AuthFailureError {
		// The lookup uses the URL that the base class passes in.
		return mPostMap.get(url);
	    }
	};
	postRequest.setHeaders(headMap);
	mQueue.add(postRequest);
	mRequestMap.put(url, postRequest);

    }

    /**
     * Only requests still in the map can be cancelled; finished ones were removed by their
     * handlers.
     */
    public void cancelRequest(String url) {
	StringRequest request = mRequestMap.get(url);
	if (request != null) {
	    request.cancel();
	}
    }

}
