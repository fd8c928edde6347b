package com.oblalor.framework.dowmload.record;

/** What is known of one download: its url, name, path, size and the bytes already downloaded. */
public class KCDownloadRecord {
    /**
     * Only setters are shown; the url is fixed at construction, and the other fields stay null or
     * 0 until set.
     */
    private String mUrl;
    private String mRecordName;
    private String mRecordPath;
    private long mRecordSize;
    private long mDownloadSize;

    public KCDownloadRecord(String url) {
        mUrl = url;
    }

    public void setRecordName(String name) {
        mRecordName = name;
    }

    public void setRecordPath(String path) {
        mRecordPath = path;
    }

    public void setRecordSize(long size) {
        mRecordSize = size;
    }

    public void setDownloadSize(long size) {
        mDownloadSize = size;
    }
}
