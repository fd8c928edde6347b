package com.oblalor.framework.dowmload.manager;

/**
 * Receives the lifecycle of one KCDownloadRequest. Every call is skipped when the request holds no
 * callback.
 */
public interface DownloadCallback {

    void startDownload();

    /**
     * 显示下载状态
     * 
     * @param downloadedBytes 已经下载的字节数
     * @param fileLength 要下载文件的总字节数, 若未读取到文件长度则返回-1
     * @param currentSpeed 当前的下载速度, 单位为Byte/s
     */
    void onProgressUpdate(long downloadedBytes, long fileLength, int currentSpeed);

    void downloadSuccess();

    void onError(final long downloadedBytes, final Throwable exception);

    void onRequestCancel();
    
    void downloadNetChanged();
    
    void downloadFileDelete();

}
