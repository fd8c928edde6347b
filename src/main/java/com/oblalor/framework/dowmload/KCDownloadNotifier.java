package com.oblalor.framework.dowmload;

/** What a download reports; fileLength is -1 while the length is not known. */
public interface KCDownloadNotifier {

    void onPrepare();

    /**
     * downloadedBytes includes what an earlier run left on disk.
     */
    void onReceiveFileLength(long downloadedBytes, long fileLength);

    /** @param currentSpeed bytes per second */
    void onProgressUpdate(long downloadedBytes, long fileLength, int currentSpeed);

    /**
     * Time of this run only, rounded down to whole seconds.
     */
    void onComplete(long downloadedBytes, long fileLength, int totalTimeInSeconds);

    void onError(long downloadedBytes, Throwable cause);
}
