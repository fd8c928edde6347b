/*
 * Holds process-wide settings in static fields and fills them once at startup. init stores the
 * application context and the calling thread, reads version and uid from the package manager and
 * screen size from the display metrics, then parses the agency.txt asset line by line. Each
 * key=value line can switch the environment, which also rewrites the base URLs in UrlConfig and
 * JZUrlConfig, and can toggle logging and the GatSDK options. Other code reads these fields
 * directly, so they hold their defaults until init has run.
 */
package com.oblalor.jianzhi;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.oblalor.jianzhi.config.H5Config;
import com.oblalor.jianzhi.config.JZUrlConfig;
import com.oblalor.jianzhi.config.UrlConfig;
import com.oblalor.jianzhi.utils.DLog;
import com.oblalor.jianzhi.utils.FileUtil;
import com.oblalor.jianzhi.utils.StreamUtil;

import java.io.IOException;
import java.util.List;

public class JZAppConfig {
    /**
     * Asset read by init; if it can't be opened, the IOException is caught and the config-driven
     * fields below keep their defaults.
     */
    public static final String APP_CONFIG_FILE = "agency.txt";
    public static final String APP_ONLINE = "online";
    public static final String APP_TEST = "test";
    public static final String APP_WEB6 = "web6";

    public static Application appContext;
    public static Thread uiThread;

    public static String packageName = "com.oblalor.jianzhi";
    /**
     * Changed only by an appstate line; without one it stays online while the base URLs in
     * UrlConfig and JZUrlConfig are left untouched.
     */
    public static String appState = APP_ONLINE;
    public static boolean logEnable = false;

    public static String agencyid = "";

    public static String versionName = "";
    public static String versionCode = "";

    public static int screenWidth;
    public static int screenHeight;
    public static float density;

    public static String systemUserAgent;

    public static int uid;

    // for gatsdk
    public static boolean ENABLE_GATSDK = true;
    /**
     * Set from gatsdk.appstate; JZApplication.initGatSDK reads it, so JZAppConfig.init must have
     * finished parsing first.
     */
    public static String GATSDK_APPSTATE = APP_ONLINE;
    public static boolean GATSDK_COLLECT_LOGCAT = false;
    public static boolean GATSDK_COLLECT_SCREENSHOT = false;

    public static String customerId = "879";

    public static void init(Application appContext) {
        JZAppConfig.appContext = appContext;
        FileUtil.context = appContext;
        // Records the caller as the UI thread, so init must be called on the main thread, as
        // Application.onCreate is.
        uiThread = Thread.currentThread();
        try {
            // If either package lookup fails, the catch below leaves versionCode, versionName and
            // uid at whatever had been set before the failure.
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            // Concatenation turns the int into a string, e.g. 42 becomes "42".
            versionCode = packageInfo.versionCode + "";
            versionName = packageInfo.versionName;
            uid = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;

        // Default user agent of the runtime's HTTP stack; null if the property is not set.
        systemUserAgent = System.getProperty("http.agent");
        try {
            List<String> configLines = StreamUtil.loadStringLinesFromStream(appContext.getAssets().open(APP_CONFIG_FILE));
            for (String line : configLines) {
                // Splits on every '=', so a line like url=a=b yields three parts and fails the
                // length check below; a line with no '=' gives one part and is skipped too.
                String[] params = line.split("=");
                // Lines starting with # are comments; keys and values compare case-insensitively,
                // and a key given twice keeps its last value because each line overwrites.
                if ((params != null) && (params.length == 2) && (!line.startsWith("#"))) {
                    // Any value other than test or web6, a typo included, selects online and its
                    // endpoints.
                    if (params[0].equalsIgnoreCase("appstate")) {
                        if (params[1].equalsIgnoreCase(APP_TEST)) {
                            appState = APP_TEST;
                            UrlConfig.baseApi = "http://api-test.example/datashare/";
                            JZUrlConfig.httpUrl = "https://web-test.example";
                        } else if (params[1].equalsIgnoreCase(APP_WEB6)) {
                            appState = APP_WEB6;
                            UrlConfig.baseApi = "http://api-staging.example/datashare/";
                            JZUrlConfig.httpUrl = "https://web-staging.example";
                        } else {
                            // Only this branch turns off DLog and the H5 native test flag; test
                            // and web6 leave them as they were.
                            appState = APP_ONLINE;
                            UrlConfig.baseApi = "http://api.example/datashare/";
                            JZUrlConfig.httpUrl = "https://www.jobs.example";
                            // 线上关闭日志
                            DLog.DEBUG = false;
                            H5Config.isH5NativeTest = false;
                        }
                    }
                    // Only "true", in any case, enables logging; any other value, such as yes or
                    // 1, disables it.
                    if (params[0].equalsIgnoreCase("log")) {
                        logEnable = params[1].equalsIgnoreCase("true");
                    }

                    if (params[0].equalsIgnoreCase("gatsdk.enabled")) {
                        ENABLE_GATSDK = params[1].equalsIgnoreCase("true");
                    }
                    if (params[0].equalsIgnoreCase("gatsdk.appstate")) {
                        // Stored as the lowercase literal whatever the input case, e.g. GRAY
                        // becomes gray; unknown values fall back to online.
                        if (params[1].equalsIgnoreCase("gray")) {
                            GATSDK_APPSTATE = "gray";
                        } else if (params[1].equalsIgnoreCase("monkey")) {
                            GATSDK_APPSTATE = "monkey";
                        } else if (params[1].equalsIgnoreCase("story")) {
                            GATSDK_APPSTATE = "story";
                        } else if (params[1].equalsIgnoreCase("integrate")) {
                            GATSDK_APPSTATE = "integrate";
                        } else {
                            GATSDK_APPSTATE = APP_ONLINE;
                        }
                    }
                    if (params[0].equalsIgnoreCase("gatsdk.collectlogcat")) {
                        GATSDK_COLLECT_LOGCAT = params[1].equalsIgnoreCase("true");
                    }
                    if (params[0].equalsIgnoreCase("gatsdk.collectscreenshot")) {
                        GATSDK_COLLECT_SCREENSHOT = params[1].equalsIgnoreCase("true");
                    }
                }
            }
        } catch (IOException e) {
            // A read failure is only printed, so startup continues with whatever settings are in
            // place.
            e.printStackTrace();
        }
    }
}
