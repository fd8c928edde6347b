package com.oblalor.framework.net.volley;

/**
 * 网络请求重试相关机制接口.
 */
public interface RetryPolicy {

    /**
     * 返回当前的timeout (用于日志).
     */
    public int getCurrentTimeout();

    /**
     * 返回当前重试数 (用于日志).
     */
    public int getCurrentRetryCount();

    /**
     * 准备进行另一次尝试. 如果不能再尝试则抛出异常. 抛出的异常将导致volley发出一个请求失败
     *
     * @param error 最后抛出的Volley异常
     * @throws VolleyError
     */
    public void retry(VolleyError error) throws VolleyError;
}
