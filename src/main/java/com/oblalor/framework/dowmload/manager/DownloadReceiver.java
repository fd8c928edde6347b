/*
 * Ties one download request to system broadcasts. The constructor registers this receiver for a
 * custom cancel action, package installs and connectivity changes. onReceive turns each broadcast
 * into a call on the request: a matching package install deletes the downloaded file, the cancel
 * action cancels the download, and a network change pauses the download off Wi-Fi or resumes it on
 * Wi-Fi. The receiver stays registered until it is unregistered through this class or through the
 * request.
 */
package com.oblalor.framework.dowmload.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DownloadReceiver extends BroadcastReceiver {
    Context mContext;

    private KCDownloadRequest mDownloadRequest;

    /**
     * Registering inside the constructor makes every instance live as soon as it is built, so each
     * one must later be unregistered through the same context.
     */
    public DownloadReceiver(Context context, KCDownloadRequest request) {
        mContext = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oblalor.newsclient.cancelTask");
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(this, filter);
        mDownloadRequest = request;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            // For package broadcasts the data URI holds the package name as its scheme-specific
            // part. getAPKName returns null when the archive cannot be parsed, and then nothing
            // matches.
            String installPackageName = intent.getData().getSchemeSpecificPart();
            if (installPackageName.equals(this.mDownloadRequest.getAPKName()))
            {
                mDownloadRequest.deleteFile();
            }

        } else if (intent.getAction().equals(
                "com.oblalor.newsclient.cancelTask")) {
            mDownloadRequest.cancelDownload();
            
        } else if (intent.getAction()
                .equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network changes nothing. Any connected type other than Wi-Fi first
            // notifies the callback and then asks for a pause, which the request skips when mobile
            // downloads are allowed.
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

            if (activeNetInfo != null) {
                if (activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                    mDownloadRequest.change2MobileNet();
                    mDownloadRequest.pauseDownload();
                } else {
                    mDownloadRequest.continueDownload();
                }  
            }
        }
    }

    public void unRegisterReceiver() {
        if (mContext != null) {
            mContext.unregisterReceiver(this);
        }
    }

}
