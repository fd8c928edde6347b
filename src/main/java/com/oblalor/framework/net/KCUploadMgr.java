/*
 * Gives one shared Volley request queue for fetching raw bytes by GET or POST and reporting each
 * outcome to a KCListener. getByteArray and postByteArray reject an empty URL at once, then pass
 * through request to sendRequest, which builds a KCByteArrayRequest, attaches headers, queues it
 * and records it by URL so cancelRequest can later find it. The header map set through setHeader
 * is shared by every request sent after it is set.
 */
package com.oblalor.framework.net;

import android.content.Context;
import android.text.TextUtils;

import com.oblalor.framework.net.volley.AuthFailureError;
import com.oblalor.framework.net.volley.Request;
import com.oblalor.framework.net.volley.RequestQueue;
import com.oblalor.framework.net.volley.Response;
import com.oblalor.framework.net.volley.VolleyError;
import com.oblalor.framework.net.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class KCUploadMgr {

    /**
     * Retry count getByteArray uses; postByteArray takes its own from the caller.
     */
    private static final int RETRY_TIMES = 1;

    /**
     * Ten seconds (10 * 1000 ms), the timeout getByteArray passes on.
     */
    private static final int TIMEOUT_MS = 10 * 1000;

    /**
     * The single instance, created lazily by getInstance.
     */
    private static KCUploadMgr mKcUploadMgr = null;

    private RequestQueue mQueue = null;

    /**
     * Requests keyed by their URL, filled by sendRequest and read by cancelRequest.
     */
    private Map<String, Request<?>> mRequestMap = null;

    /**
     * Headers applied to every queued request; starts empty, replaced as a whole by setHeader.
     */
    private Map<String, String> headMap = new HashMap<String, String>();

    /**
     * The queue is built from the context given on the first getInstance call; contexts passed on
     * later calls are not used.
     */
    private KCUploadMgr(Context context) {
        mQueue = Volley.newRequestQueue(context);
        mRequestMap = new HashMap<String, Request<?>>();
    }

    /**
     * 设置header
     */
    public void setHeader(Map headMap) {
        // The map is stored as given, not copied, so later changes by the caller reach requests
        // sent afterwards.
        this.headMap = headMap;
    }

    /**
     * 单例模式
     *
     * @param context
     * @return
     */
    public static KCUploadMgr getInstance(Context context) {
        // Only the first call creates the instance; every later call returns that same object.
        if (mKcUploadMgr == null) {
            mKcUploadMgr = new KCUploadMgr(context);
        }
        return mKcUploadMgr;
    }

    /**
     * post 流
     *
     * @param url
     * @param listener
     */
    public void postStreamRequest(String url, final KCListener.Listener<Object> listener, int timeoutCount, int retryTimes) {
    }

    /**
     * get 流
     *
     * @param url
     * @param listener
     */
    public void getByteArray(String url, Object params, final KCListener.Listener<byte[]> listener) {
        // An empty or null URL reports an error with a null error object and queues nothing.
        if (TextUtils.isEmpty(url)) {
            listener.onRequestError(url, null);
        } else {
            request(Request.Method.GET, url, params, null, listener, TIMEOUT_MS, RETRY_TIMES);
        }
    }

    /**
     * post 流
     *
     * @param url
     * @param listener
     */
    public void postByteArray(String url, Object params, final KCListener.Listener<byte[]> listener, int timeoutCount, int retryTimes) {
        if (TextUtils.isEmpty(url)) {
            listener.onRequestError(url, null);
        } else {
            request(Request.Method.POST, url, params, null, listener, timeoutCount, retryTimes);
        }
    }

    /**
     * 请求方法基类
     *
     * @param method
     * @param url
     * @param data
     * @param listener
     */
    private void request(int method, String url, Object data, Map<String, String> headers, final KCListener.Listener<byte[]> listener, int timeoutCount, int retryTimes) {
        sendRequest(method, url, data, headers, listener, timeoutCount, retryTimes);
    }

    /**
     * volley插件
     *
     * @param method
     * @param url
     * @param data
     * @param listener
     */
    private void sendRequest(int method, String url, Object data, Map<String, String> headers, final KCListener.Listener<byte[]> listener, int timeoutCount, int retryTimes) {
        final Request<?> request;
        if (listener == null) {
            // A null listener fails here, before any request is built or queued.
            throw new NullPointerException();
        }
        // PostMap data forces POST whatever method was passed, and turns caching off for that
        // request.
        if (data != null && data instanceof PostMap) {
            request = new KCByteArrayRequest(url, Request.Method.POST, data,
                    new Response.Listener<byte[]>() {
                        @Override
                        public void onResponse(String url, byte[] response) {
                            listener.onDataReturned(url, response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(String url, VolleyError error) {
                            // The VolleyError is dropped; the listener always receives a new
                            // KCError instead.
                            listener.onRequestError(url, new KCError());
                        }
                    });
            request.setShouldCache(false);
        } else {
            request = new KCByteArrayRequest(url, method, data,
                    new Response.Listener<byte[]>() {
                        @Override
                        public void onResponse(String url, byte[] response) {
                            listener.onDataReturned(url, response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(String url, VolleyError error) {
                            listener.onRequestError(url, new KCError());
                        }
                    });
        }


        // Per-call headers are added first; the shared headMap is applied after them at setHeaders
        // below.
        if (headers != null && !headers.isEmpty()) {
            try {
                request.getHeaders().putAll(headers);
            } catch (AuthFailureError e) {
                e.printStackTrace();
            }
        }

        if (mQueue == null) {
            throw new NullPointerException();
        }

        request.setHeaders(headMap);
        mQueue.add(request);
        // A second request to the same URL replaces the earlier entry, so cancelRequest reaches
        // only the latest one.
        mRequestMap.put(url, request);
    }

    /**
     * 下载文件
     */
    public void getFileRequest(String url, final KCListener.Listener<Object> listener) {
    }

    /**
     * 取消请求
     *
     * @param url
     */
    public void cancelRequest(String url) {
        // Unknown URLs are ignored; the map entry itself stays in place after cancelling.
        Request<?> request = mRequestMap.get(url);
        if (request != null) {
            request.cancel();
        }
    }

}
