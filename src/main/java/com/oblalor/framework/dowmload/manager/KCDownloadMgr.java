/*
 * Process-wide static registry of download requests keyed by URL. A separate URL-to-flag map is
 * set to true when a request starts and to false when it completes, fails or is cancelled.
 */
package com.oblalor.framework.dowmload.manager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class KCDownloadMgr {

    /**
     * Raw map whose values are KCDownloadRequest instances. Entries leave it through
     * removeDownloadRequest, which stop and cancelDownload call.
     */
    private static HashMap mKCDownloadRequestMap = new HashMap();
    public static Map<String, Boolean> mKCDownloadingMap = new HashMap<String, Boolean>();
    
    public static void add2DownloadMgr(String url, KCDownloadRequest request) {
        mKCDownloadRequestMap.put(url, request);
    }
     
    public static void removeDownloadRequest(String url) {
        if (url != null) {
            mKCDownloadRequestMap.remove(url);
        }
    }
    
    public static void cancelAllDownload() {
        // The keys are copied first because each cancelDownload removes its own entry from this
        // map, and removing from the live key set while iterating it would throw
        // ConcurrentModificationException.
        Set set = new HashSet(mKCDownloadRequestMap.keySet());  
        Iterator iter = set.iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            KCDownloadRequest request = (KCDownloadRequest) mKCDownloadRequestMap.get(key);
            if (request != null) {
                request.cancelDownload();
                request.unRegisterReceiver();
            }
        }
    }
    
}
