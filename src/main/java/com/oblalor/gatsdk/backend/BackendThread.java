/*
 * Runs a single low-priority background thread that repeats passes until stopRun is set. Each pass
 * does the work chosen by tagToUpload, then releases the HTTP client and sleeps UPLOAD_INTERVAL
 * (500000 ms). interruptRun sets the tag and interrupts the thread, which cuts the sleep short so
 * a new pass starts at once. The tag is kept for later passes. init must run before
 * interruptRun(int), because backup reads mContext.
 */
package com.oblalor.gatsdk.backend;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblalor.gatsdk.GatSDKConfig;
import com.oblalor.gatsdk.sender.HttpSender;

public class BackendThread extends Thread {
    // all
    public static final int TAG_ALL = 1900000;
    // just crash
    public static final int TAG_CRASH = 1900001;
    // just sync
    public static final int TAG_SYNC = 1900002;
    // just test
    public static final int TAG_TEST = 1900009;

    private static Context mContext;
    private static BackendThread instance;

    private static boolean stopRun = false;
    private static boolean pauseRun = false;
    private static boolean keepRun = false;

    // Mark for this sync should upload what
    public static int tagToUpload = 19000;

    private static final long VERY_SHORT_SLEEP_TIME = 300;

    private BackendThread() {
    }

    /**
     * Creates the thread lazily on the first call and returns that same instance afterward.
     */
    public static BackendThread getInstance() {
        if (instance == null) {
            instance = new BackendThread();
            instance.setName("GatSDK.BackendThread");
            instance.setPriority(Thread.MIN_PRIORITY);
        }
        return instance;
    }

    public static void init(Context context) {
        mContext = context;
        // Starts the thread only when it is not already running.
        if (!getInstance().isAlive()) {
            getInstance().start();
        }
    }

    public static void interruptRun() {
        tagToUpload = TAG_ALL;
        getInstance().interrupt();
    }

    public static void interruptRun(int tag) {
        // The tag is set before the interrupt so that the woken pass sees it. An interrupt that
        // arrives outside a sleep stays pending, and the next sleep ends at once.
        tagToUpload = tag;
        getInstance().interrupt();
        // back up the device ID
        backup();
    }

    @Override
    public void run() {
        while (!stopRun) {
            if (!pauseRun) {
                // A TAG_ALL pass syncs, pauses 1 s, then uploads; an interrupt during that pause
                // skips the upload.
                if (tagToUpload == TAG_ALL) {
                    try {
                        // Synchronization Data
                        SyncStrategy.sync(mContext);
                        Thread.sleep(1000);
                        UploadStrategy.upload(mContext);
                    } catch (InterruptedException ine) {
                    }
                } else if (tagToUpload == TAG_CRASH) {
                    UploadStrategy.upload(mContext);
                } else if (tagToUpload == TAG_SYNC) {
                    SyncStrategy.sync(mContext);
                }
                HttpSender.releaseHttpClient();
            }
            try {
                // With keepRun set, passes would follow each other with no sleep.
                if (!keepRun)
                    Thread.sleep(GatSDKConfig.UPLOAD_INTERVAL);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * back up the device ID to preferences
     */
    private static void backup() {
        // nothing to back up while the device ID is the default
        if (!GatSDKConfig.DEVICEID_VALUE.equals(GatSDKConfig.NO_RESULT)) {
            // Stores the ID under "device_id" in the "device" preferences; commit writes
            // synchronously.
            SharedPreferences devicePrefs = mContext.getSharedPreferences(GatSDKConfig.DEVICEID_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = devicePrefs.edit();
            editor.putString("device_id", GatSDKConfig.DEVICEID_VALUE);
            editor.commit();
        }

    }
}
