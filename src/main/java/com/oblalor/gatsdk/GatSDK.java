/*
 * Sets the SDK up once per process: it keeps the first Application, adopts the requested app state
 * only if CommonUtil accepts it, and finds the calling process by pid to tell the main process
 * from sub-processes. Once found, it initializes the collectors and, when SWITCH_CRASH is set, a
 * crash handler; only the main process also collects device data and starts the background thread.
 * activeCount acts only after a completed init and asks that thread to sync. The other public
 * methods just set GatSDKConfig switches.
 */
package com.oblalor.gatsdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.oblalor.gatsdk.backend.BackendThread;
import com.oblalor.gatsdk.collector.ActivityCollector;
import com.oblalor.gatsdk.collector.DeviceCollector;
import com.oblalor.gatsdk.collector.LocaleCollector;
import com.oblalor.gatsdk.collector.MemoryCollector;
import com.oblalor.gatsdk.collector.PackageCollector;
import com.oblalor.gatsdk.collector.ProcessCollector;
import com.oblalor.gatsdk.collector.UserCollector;
import com.oblalor.gatsdk.crash.CrashHandler;
import com.oblalor.gatsdk.util.BLog;
import com.oblalor.gatsdk.util.CommonUtil;

public class GatSDK {
    private static boolean initComplete = false;
    private static CrashHandler mCrashHandler;
    private static SharedPreferences.OnSharedPreferenceChangeListener mPrefListener;
    private static ActivityManager mActivityManager;

    public static Application mApplication;

    /**
     * Needs a non-null Application; on null it only clears initComplete and returns. If the
     * calling pid is not in the running-process list, nothing is initialized and initComplete
     * stays false, yet mApplication is already kept, so a later call stops at the repeat check.
     */
    public static void init(Application application, String appState) {
        long st_begin = System.currentTimeMillis();
        if(application == null) {
            initComplete = false;
            return;
        }
        // A second call keeps the first Application and leaves initComplete as it was.
        if (mApplication == null) {
            mApplication = application;
        } else {
            BLog.e(GatSDK.class.getSimpleName() + "#init called more than once.");
            return;
        }

        // apply the requested app state if it is a known one
        if (CommonUtil.checkAppState(appState)) {
            BLog.i("GatSDKConfig.APP_STATE=" + appState);
            GatSDKConfig.APP_STATE = appState;
        }
        int pid = android.os.Process.myPid();
        // The process whose name equals the package name is the main one and sets APP_PKG; any
        // other name, such as "pkg:remote", marks a sub-process, and APP_PKG then stays "N/A".
        mActivityManager = (ActivityManager) mApplication.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isFound = false;
        boolean isChildProc = false;
        for (ActivityManager.RunningAppProcessInfo rapi : mActivityManager.getRunningAppProcesses()) {
            if (rapi.pid == pid) {
                isFound = true;
                String pkgname = mApplication.getPackageName();
                if (rapi.processName.equals(pkgname)) {
                    GatSDKConfig.APP_PKG = pkgname;
                    BLog.i("Main process " + rapi.processName + ".");
                    break;
                } else {
                    BLog.i("Sub process " + rapi.processName + ".");
                    isChildProc = true;
                    break;
                }
            }
        }
        if(isFound) {
            BLog.init(mApplication);
            PackageCollector.init(mApplication);
            ActivityCollector.init(mApplication);
            LocaleCollector.init(mApplication);
            MemoryCollector.init(mApplication);
            ProcessCollector.init(mApplication);
            UserCollector.init(mApplication);
            if(!isChildProc) {
                BLog.v("GATSDK INIT.....");
                DeviceCollector.init(mApplication);
            }

            if (GatSDKConfig.SWITCH_CRASH) {
                mCrashHandler = new CrashHandler(mApplication);
            }

            if(!isChildProc) {
                //start backend thread
                BackendThread.init(mApplication);
                // Waking the new thread with TAG_CRASH makes its passes upload stored crash
                // records, and also backs up the device ID; sub-processes never start the thread.
                BackendThread.interruptRun(BackendThread.TAG_CRASH);
            }

            initComplete = true;
            long st_end = System.currentTimeMillis();
            BLog.i(GatSDK.class.getSimpleName() + ".init over, taken: " + (st_end - st_begin));
        }
    }

    /**
     * The key is sent as appKey in every sync record.
     */
    private static void setAppKey(String appKey) {
        GatSDKConfig.APP_KEY = appKey;
    }

    // To enable screenshot collection
    public static void collectScreenshot(boolean enable) {
        GatSDKConfig.COLLECT_SCREENSHOT = enable;
    }

    // To enable logcat collection
    public static void collectLogcat(boolean enable) {
        GatSDKConfig.COLLECT_LOGCAT = enable;
    }

    //To collect user's active count
    public static void activeCount() {
        // After a completed init, the thread's tag becomes TAG_SYNC, so the woken pass and every
        // later pass sync instead of uploading.
        if (initComplete == true) {
            BackendThread.interruptRun(BackendThread.TAG_SYNC);
            GatSDKConfig.APP_ACTIVE_COMPLETED = true;
        }
    }


}
