package com.oblalor.framework.net.volley;

/**
 * The Runnable overload runs the caller's follow-up after the response has been posted, usually to
 * send the next response in a series.
 */
public interface ResponseDelivery {
    /**
     * 对要解析的响应进行分析并传递
     */
    public void postResponse(Request<?> request, Response<?> response);

    /**
     * 对要解析的响应进行分析并传递. 运行runnable这个参数是在所有响应发布后运行的，most of the
     *                 time, this is expected to dispatch the next in a series of responses
     */
    public void postResponse(Request<?> request, Response<?> response, Runnable runnable);

    /**
     * 分析过程中出现错误，并传递回处理程序
     */
    public void postError(Request<?> request, VolleyError error);
}
