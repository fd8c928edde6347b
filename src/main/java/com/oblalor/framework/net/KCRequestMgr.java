package com.oblalor.framework.net;

import android.content.Context;
import android.text.TextUtils;

import com.oblalor.framework.net.volley.AuthFailureError;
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

    private static Map<String, String> headMap = new HashMap<String, String>();

    private static KCRequestMgr mRequest = null;

    @SuppressWarnings("deprecation")
    private KCRequestMgr(Context mContext) {
	mQueue = Volley.newRequestQueue(mContext);
	mListener = new HashMap<String, KCListener.Listener<String>>();
	mPostMap = new HashMap<String, Map<String, String>>();
	mRequestMap = new HashMap<String, StringRequest>();
    }

    public static KCRequestMgr getKCRequestMgr(Context mContext) {
	if (mRequest == null) {
	    mRequest = new KCRequestMgr(mContext);
	}
	return mRequest;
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
	    mListener.put(url, listener);
	    StringRequest mRequest = new StringRequest(url, new Response.Listener<String>() {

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

	    mRequest.setHeaders(headMap);

	    mQueue.add(mRequest);

	    mRequestMap.put(url, mRequest);

	}
    }

    public void postKCString(String url, final Map map, final KCListener.Listener<String> listener) {
	mListener.put(url, listener);
	mPostMap.put(url, map);
	// method 1: POST
	StringRequest mPostRequest = new StringRequest(1, url, new Response.Listener<String>() {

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
		mPostMap.remove(url);
		mRequestMap.remove(url);
	    }
	}) {
	    @Override
	    protected Map<String, String> getParams(String url) throws AuthFailureError {
		return mPostMap.get(url);
	    }
	};
	mPostRequest.setHeaders(headMap);
	mQueue.add(mPostRequest);
	mRequestMap.put(url, mPostRequest);

    }

    public void cancelRequest(String url) {
	StringRequest mRequest = mRequestMap.get(url);
	if (mRequest != null) {
	    mRequest.cancel();
	}
    }

}
