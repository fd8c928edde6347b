package com.oblalor.framework.net.volley;

/**
 * 封装已解析的一个网络响应
 * Success响应属性的字段：result,cacheEntry.
 * 失败响应的字段：<code>error</code>
 */
public class Response<T> {

    /**
     * 响应的回调接口. 当响应被成功解析将被调用
     */
    public static interface Listener<T> {
        /**
         * 用于传递解析后的网络响应的回调方法.
         */
        public void onResponse(String url, T response);
    }

    /**
     * 错误回调接口
     */
    public static interface ErrorListener {
        /**
         * 错误回调方法
         */
        public void onErrorResponse(String url, VolleyError error);
    }

    /**
     * 创建一个带解析的结果和缓存的成功请求
     *
     * @param result        Parsed details 请求响应
     * @param cacheEntry    缓存响应
     */
    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, cacheEntry);
    }

    /**
     * 返回一个请求失败的错误响应请求.
     *
     * @param error Error details
     * @param <T>   结果类型
     */
    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(error);
    }

    /**
     * Parsed response, or null in the case of error.
     */
    public final T result;

    /**
     * Cache metadata for this response, or null in the case of error.
     */
    public final Cache.Entry cacheEntry;

    /**
     * 详细的错误
     */
    public final VolleyError error;

    /**
     * True if this response was a soft-expired one and a second one MAY be coming.
     */
    public boolean intermediate = false;

    /**
     * Returns whether this response is considered successful.
     */
    public boolean isSuccess() {
        // Success means only that error is null. A success may still carry a null result, and
        // error(null) also reports success.
        return error == null;
    }


    /**
     * Constructors are private, so responses come only from success() or error(). Exactly one of
     * result and error is set by them.
     */
    private Response(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    private Response(VolleyError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }
}
