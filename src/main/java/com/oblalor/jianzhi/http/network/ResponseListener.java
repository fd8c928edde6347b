package com.oblalor.jianzhi.http.network;

/**
 * 响应监听器接口
 * 
 */
public interface ResponseListener {
    /**
     * 传输进度回调
     * 
     * @param isUpload
     * @param totalByte
     * @param currentByte
     */
	public void onHttpProgress(boolean isUpload, long totalByte, long currentByte);

    /**
     * 传输完成回调
     * 
     * @param request
     * @param response
     */
	public void onHttpComplete(Request request, Response response);
}
