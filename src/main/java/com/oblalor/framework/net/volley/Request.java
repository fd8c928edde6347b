/*
 * Base for HTTP requests run by RequestQueue: it holds the method, url, headers, body params,
 * cache flag, retry policy, priority and tag, and subclasses parse the answer and deliver it. On
 * add the queue sets its own reference and a sequence number. Priority, then sequence, order the
 * queue; cancel stops delivery; finish tells the queue the request is done.
 */
package com.oblalor.framework.net.volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 所有网络请求的基类. T is the parsed type of the response.
 */
public abstract class Request<T> implements Comparable<Request<T>> {
    private static final String PARAMS_ENCODING = "UTF-8";

    /**
     * 请求方法, passed as numbers by callers.
     */
    public interface Method {
        /**
         * Numbers callers pass for the method; RequestQueue caches answers only for GET.
         */
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    /**
     * 优先级: a higher one is sent first; equal ones in the order added.
     */
    public enum Priority {
        /**
         * Declaration order matters: compareTo uses ordinal, so NORMAL outranks LOW.
         */
        LOW,
        NORMAL
    }

    private final int mMethod;
    private final String mUrl;
    private final Response.ErrorListener mErrorListener;
    private Map<String, String> mHeaders = new HashMap<String, String>();
    /**
     * Null until RequestQueue.add sets it; compareTo unboxes it, so only requests added to a queue
     * can be compared.
     */
    private Integer mSequence;
    private RequestQueue mRequestQueue;
    private boolean mShouldCache = true;
    /**
     * Volatile because cancel may run on one thread while a dispatcher or the main thread reads
     * the flag.
     */
    private volatile boolean mCanceled = false;
    private RetryPolicy mRetryPolicy = new DefaultRetryPolicy();
    private Priority mPriority = Priority.NORMAL;
    private Object mTag;

    public Request(int method, String url, Response.ErrorListener listener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = listener;
    }

    public int getMethod() {
        return mMethod;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
    }

    public RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    /**
     * Follows the retry policy, so it grows as retries are counted.
     */
    public int getTimeoutMs() {
        return mRetryPolicy.getCurrentTimeout();
    }

    /**
     * A request never added to a queue has no queue to tell.
     */
    void finish() {
        if (mRequestQueue != null) {
            mRequestQueue.finish(this);
        }
    }

    void setRequestQueue(RequestQueue requestQueue) {
        mRequestQueue = requestQueue;
    }

    final void setSequence(int sequence) {
        mSequence = sequence;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getCacheKey() {
        return getUrl();
    }

    public void setShouldCache(boolean shouldCache) {
        mShouldCache = shouldCache;
    }

    public boolean shouldCache() {
        return mShouldCache;
    }

    /**
     * 取消请求: neither listener is called afterwards.
     */
    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    /**
     * 请求头: the map given to setHeaders, or the one addHeaders fills.
     */
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    public void setHeaders(Map<String, String> headers) {
        // Replaces the map; later addHeaders calls then write into the caller's map.
        mHeaders = headers;
    }

    public void addHeaders(Map<String, String> headers) {
        mHeaders.putAll(headers);
    }

    public void addHeaders(String name, String value) {
        mHeaders.put(name, value);
    }

    /**
     * POST/PUT的表单参数, url being this request's url; null sends no body.
     */
    protected Map<String, String> getParams(String url) throws AuthFailureError {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + PARAMS_ENCODING;
    }

    /**
     * 请求体: the params of getParams(getUrl()) form-encoded, or null when there are none.
     */
    public byte[] getBody() throws AuthFailureError {
        // Params are asked for with this request's own url.
        Map<String, String> params = getParams(getUrl());
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder encoded = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Keys and values are URL-encoded in the map's iteration order, and '&' follows
                // every pair including the last: {a="1 2", b="x"} can give a=1+2&b=x&.
                encoded.append(URLEncoder.encode(entry.getKey(), PARAMS_ENCODING)).append('=')
                        .append(URLEncoder.encode(entry.getValue(), PARAMS_ENCODING)).append('&');
            }
            return encoded.toString().getBytes(PARAMS_ENCODING);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + PARAMS_ENCODING, uee);
        }
    }

    /**
     * 解析网络响应, on a worker thread.
     */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /**
     * 传递解析后的响应, on the main thread.
     */
    protected abstract void deliverResponse(T response);

    /**
     * 传递错误 to the error listener with this request's url.
     */
    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(getUrl(), error);
        }
    }

    @Override
    public int compareTo(Request<T> other) {
        // Same priority: smaller sequence first, so 3 against 5 gives -2. Otherwise the higher
        // ordinal comes first: NORMAL against LOW gives 0 - 1 = -1.
        return mPriority == other.mPriority ? mSequence - other.mSequence
                : other.mPriority.ordinal() - mPriority.ordinal();
    }
}
