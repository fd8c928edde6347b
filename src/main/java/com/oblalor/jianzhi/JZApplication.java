/*
 * Application entry point that sets up the app's libraries once per process in onCreate, in an
 * order the code depends on. Push registration and its logger come first, then JZAppConfig.init,
 * whose parsed fields initGatSDK reads, followed by networking, location, the shared cache pool
 * and the remaining registries. The push message handler is created once, kept in a static field
 * and handed out through getHandler.
 */
package com.oblalor.jianzhi;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.oblalor.framework.cache.KCCachePool;
import com.oblalor.gatsdk.GatSDK;
import com.oblalor.jianzhi.kerkeeapi.KCRegistMgr;
import com.oblalor.jianzhi.map.JZLocationManager;
import com.oblalor.jianzhi.push.XiaoMiPushMessageHandler;
import com.oblalor.jianzhi.utils.DLog;
import com.oblalor.jianzhi.utils.JianzhiUrdUtil;
import com.oblalor.jianzhi.utils.MyVolley;
import com.kercer.kerkeesdk.KCAssistant;
import com.umeng.update.UmengUpdateAgent;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class JZApplication extends Application {
    /**
     * Set at the start of onCreate, so it is null until the application has been created.
     */
    public static Application instance;

    public static final String TAG = "XiaoMiPush";
    public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    /**
     * Created at most once per process, guarded by the null check in initXiaoMiPush.
     */
    private static XiaoMiPushMessageHandler handler = null;

    /**
     * Shared by the whole process and started once in onCreate.
     */
    public static final KCCachePool cachePool = new KCCachePool();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        UmengUpdateAgent.setUpdateCheckConfig(false);

        initXiaoMiPush();

        // Must run before initGatSDK, which reads the GatSDK fields this parses from agency.txt.
        initAppConfig();

        initVolley();

        initGatSDK();

        initBaiDuLocation();

        cachePool.start();

        JianzhiUrdUtil.initAction(this);

        KCRegistMgr.registClass();

        KCAssistant.init(this);
    }

    private void initAppConfig() {
        JZAppConfig.init(this);
    }

    /**
     * 初始化，volley
     */
    private void initVolley() {
        MyVolley.init(this);
    }

    /**
     * Protected so a subclass can change how the SDK starts; when the config disables it, none of
     * the three GatSDK calls run.
     */
    protected void initGatSDK() {
        DLog.d("common", "gatsdk.enabled: " + JZAppConfig.ENABLE_GATSDK + ", gatsdk.appstate: " + JZAppConfig.GATSDK_APPSTATE + ", gatsdk.collectlogcat: " + JZAppConfig.GATSDK_COLLECT_LOGCAT + ", gatsdk.collectscreenshot: " + JZAppConfig.GATSDK_COLLECT_SCREENSHOT);

        if (JZAppConfig.ENABLE_GATSDK) {
            GatSDK.init(this, JZAppConfig.GATSDK_APPSTATE);
            GatSDK.collectLogcat(JZAppConfig.GATSDK_COLLECT_LOGCAT);
            GatSDK.collectScreenshot(JZAppConfig.GATSDK_COLLECT_SCREENSHOT);
        }
    }

    /**
     * 初始化百度定位
     */
    private void initBaiDuLocation() {
        JZLocationManager.init(this);
    }

    private void initXiaoMiPush() {
        // 只在主进程注册推送
        if (shouldInit()) {
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
        }
        // Routes push SDK logs to logcat under TAG; unlike registration, this logger is set in
        // every process.
        LoggerInterface newLogger = new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        };
        Logger.setLogger(this, newLogger);
        if (handler == null) {
            handler = new XiaoMiPushMessageHandler(getApplicationContext());
        }
    }

    /**
     * Returns true only when this process is the main one, i.e. its name equals the package name;
     * a service process such as pkg:remote gets false.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // Both checks are needed: the pid picks this process out of the list, and the name
            // tells whether it is the main process.
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null until onCreate has run initXiaoMiPush.
     */
    public static XiaoMiPushMessageHandler getHandler() {
        return handler;
    }
}
