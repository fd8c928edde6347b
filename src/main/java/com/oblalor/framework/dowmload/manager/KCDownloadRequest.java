/*
 * Drives one file download for a URL. The constructor fixes the destination path, creates a
 * three-thread engine and a progress record, and registers a DownloadReceiver. startDownload hands
 * the URL and path to the engine and relays its notifier events to an optional DownloadCallback.
 * On completion the file is offered for install when it is an apk and the request stops; an error
 * also stops it. cancelDownload tears everything down and deletes the file and its .cfg companion.
 * The receiver drives pauseDownload, continueDownload, change2MobileNet and deleteFile.
 */
package com.oblalor.framework.dowmload.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;

import com.oblalor.framework.dowmload.KCDownloadEngine;
import com.oblalor.framework.dowmload.KCDownloadNotifier;
import com.oblalor.framework.dowmload.KCDownloadTask;
import com.oblalor.framework.dowmload.KCLog;
import com.oblalor.framework.dowmload.record.KCDownloadRecord;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URISyntaxException;

public class KCDownloadRequest {
    
    private final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/SohuDownload/";

    private String mUrl;
    private Context mContext;
    private String destFilePath;
    private KCDownloadEngine download;
    private KCDownloadTask mDownloadTask;
    private DownloadReceiver receiver;
    String mRecordName;
    
    private KCDownloadRecord mRecordEntity;
    private DownloadCallback callback;
    
    private final int mThreadCount = 3;
    /**
     * When true, pauseDownload ignores a switch to mobile data. It is set through
     * downloadFileOnMobileEnv.
     */
    private boolean downloadMobile = false;
    
    public KCDownloadRequest(Context context, String url) {
        mUrl = url;
        mContext = context;

        download = new KCDownloadEngine("sohu", mThreadCount);
        mRecordEntity = new KCDownloadRecord(url);
        mRecordName = url.substring(url.lastIndexOf("/") + 1);
        mRecordEntity.setRecordName(mRecordName);
        File dirFile = new File(DOWNLOAD_PATH);
        // mkdir creates only the final folder, whose parent is the external storage root.
        if (!dirFile.exists() && !dirFile.isDirectory()) {
            dirFile.mkdir();
        } else {
            Log.d("download", "文件夹已存在");
        }
        destFilePath = DOWNLOAD_PATH + mRecordName;
        // From here on the request listens for broadcasts until stop or cancelDownload unregisters
        // the receiver.
        receiver = new DownloadReceiver(context, this);

        KCLog.d("destFilePath" + destFilePath);
    }
    
    /**
     * Uses the caller's path as given and creates no folder for it.
     */
    public KCDownloadRequest(Context context, String url, String path) {
        mUrl = url;
        mContext = context;

        download = new KCDownloadEngine("SohuNews", mThreadCount);
        mRecordEntity = new KCDownloadRecord(url);
        mRecordName = url.substring(url.lastIndexOf("/") + 1);
        mRecordEntity.setRecordName(mRecordName);
        destFilePath = path;
        receiver = new DownloadReceiver(context, this);
    }
    
    public void startDownload(DownloadCallback downloadCallback) {
        callback = downloadCallback;
        // The running flag is set before the engine starts, because onComplete reads it back by
        // URL.
        KCDownloadMgr.mKCDownloadingMap.put(mUrl, true);
        mRecordEntity.setRecordPath(destFilePath);
        try {
            // The returned task is what pause, resume and cancel act on. If the engine throws, the
            // exception is only printed, the callback's onError is not called from here, and
            // mDownloadTask keeps its previous value.
            mDownloadTask = download.startDownload(mUrl,
                    destFilePath, new KCDownloadNotifier() {
                        @Override
                        public void onPrepare() {
                            if (callback != null)
                            {
                                callback.startDownload();
                            }
                        }

                        @Override
                        public void onReceiveFileLength(long downloadedBytes,
                                long fileLength) {
                            KCLog.d("downloadedBytes" + downloadedBytes);
                            mRecordEntity.setRecordSize(fileLength);
                            KCLog.d("fileLength" + fileLength);
                        }

                        @Override
                        public void onProgressUpdate(
                                final long downloadedBytes, long fileLength,
                                int currentSpeed) {

                            KCLog.d("update downloadedBytes" + downloadedBytes);
                            mRecordEntity.setDownloadSize(downloadedBytes);
                            mRecordEntity.setRecordSize(fileLength);
                            if (callback != null)
                            {
                                callback.onProgressUpdate(downloadedBytes, fileLength, currentSpeed);
                            }
                        }

                        @Override
                        public void onComplete(long downloadedBytes,
                                long fileLength, int totalTimeInSeconds) {
                            KCLog.d("complete");
                            if (KCDownloadMgr.mKCDownloadingMap.get(mUrl))
                            {
                                KCDownloadMgr.mKCDownloadingMap.put(mUrl, false);
                            }
                            
                            if (callback != null)
                            {
                                callback.downloadSuccess();
                            }
                            // installApk runs before stop. stop unregisters the receiver, so a
                            // later package-added broadcast no longer reaches deleteFile for this
                            // request.
                            installApk();
                            stop();
                        }

                        @Override
                        public void onError(long downloadedBytes, Throwable cause) {
                            KCDownloadMgr.mKCDownloadingMap.put(mUrl, false);
                            if (callback != null)
                            {
                                callback.onError(downloadedBytes, cause);
                            }
                            // stop leaves the partial file on disk; only cancelDownload deletes
                            // files.
                            stop();
                        }
                    }, false, false, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * With no callback, engine events only update the record and the running flag.
     */
    public void startDownload() {
        startDownload(null);
    }

    /**
     * Shared end path for completion and errors. It drops the registry entry, unregisters the
     * receiver and quits the engine, but keeps the engine reference.
     */
    public void stop() {
        KCDownloadMgr.removeDownloadRequest(mUrl);
        unRegisterReceiver();
        if (download != null) {
            download.quit();
        }
    }
    
    /**
     * Parses the archive at destFilePath. It returns null when the file is missing or is not a
     * readable package, for example before the download finishes.
     */
    public String getAPKName() { 
        String packageName = null;  
          
        PackageManager pm = mContext.getPackageManager();  
        PackageInfo pkgInfo = pm.getPackageArchiveInfo(destFilePath, PackageManager.GET_ACTIVITIES);
          
        if (pkgInfo != null) {  
            packageName = pkgInfo.applicationInfo.packageName;
        } 
        return packageName;  
    } 

    /**
     * A null task, after a failed start or a cancel, makes this a no-op.
     */
    public void pauseDownload()
    {
        if (!downloadMobile)
        {
            if (mDownloadTask != null)
            {
                mDownloadTask.stop();
            }
        }
        
    }
    
    public void continueDownload()
    {
        if (mDownloadTask != null)
        {
            mDownloadTask.resume(true);
        }
    }
    
    public void downloadFileOnMobileEnv(boolean flag)
    {
        downloadMobile = flag;
    }
    
    public void change2MobileNet() {
        if (callback != null)
        {
            callback.downloadNetChanged();
        }
    }
    
    /**
     * Nulling the field makes a second call a no-op. cancelAllDownload relies on this, because it
     * calls this method after cancelDownload has already done so.
     */
    public void unRegisterReceiver() {
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
            receiver = null;
        }
    }
    
    /**
     * The callback is told even when the file was already gone.
     */
    public void deleteFile()
    {
        File file = new File(destFilePath);
        if(file.exists()){
            file.delete();
        } 
        if (callback != null)
        {
            callback.downloadFileDelete();
        }
    }
    
    public void cancelDownload() {
        // Boolean.TRUE.equals tolerates a URL that never started, where get returns null.
        if (Boolean.TRUE.equals(KCDownloadMgr.mKCDownloadingMap.get(mUrl)))
        {
            KCDownloadMgr.mKCDownloadingMap.put(mUrl, false);
        }
        if (callback != null)
        {
            callback.onRequestCancel();
        }

        // Receivers registered without a handler run onReceive on the main thread, so StrictMode
        // is relaxed before the disk work below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // 放开当前线程的StrictMode限制
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // The receiver goes first so that no pause or resume broadcast reaches a task that is
        // being torn down.
        unRegisterReceiver();

        if (mDownloadTask != null) {
            mDownloadTask.stop();
            mDownloadTask = null;
        }
        if (download != null) {
            download.quit();
        }
        // After a cancel the engine reference is gone and the request is spent; create a new
        // request to download again.
        download = null;
        KCDownloadMgr.removeDownloadRequest(mUrl);

        File file = new File(destFilePath);
        if (file.exists()) {
            file.delete();
        }

        // The companion file name appends the suffix to the full path, so app.apk gives
        // app.apk.cfg.
        File configFile = new File(destFilePath + ".cfg");
        if (configFile.exists()) {
            configFile.delete();
        }

    }
    
    public void installApk() {
        // Only paths ending in apk open the installer.
        if (destFilePath.endsWith("apk"))
        {
            // install the package
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(destFilePath)),
                    "application/vnd.android.package-archive");// 打开apk文件
            // 以新的任务栈启动一个新的activity
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 开始安装
            mContext.startActivity(intent);
        }
    }

}
