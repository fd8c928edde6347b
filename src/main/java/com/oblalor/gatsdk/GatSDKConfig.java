package com.oblalor.gatsdk;

/**
 * These are mutable static settings read across the SDK. Change them before GatSDK.init, because
 * several of them, such as SWITCH_CRASH, are read only there.
 */
public class GatSDKConfig {
    // GatSDK version
    public static final String VERSION = "1.0.4";
    // package tag name
    public static final String PKGTAG_NAME = "gat";

    // placeholder for values that are not available
    public static final String NO_RESULT = "N/A";

    // current application environment
    public static String APP_STATE = "online";

    // feature switches
    public static boolean SWITCH_SYNC = true;
    public static boolean SWITCH_CRASH = true;
    public static boolean SWITCH_BUG = false;
    //enable blog all the time
    public static boolean BlogEnable = false;

    /**
     * This placeholder is sent as appKey in every sync record unless it is replaced.
     */
    public static String APP_KEY = "YOUR_APP_KEY";
    /**
     * This stays N/A in sub processes, because init sets it only in the main process.
     */
    public static String APP_PKG = NO_RESULT;
    public static int MAX_ACTIVITY_QUEUE = 10;

    // collect the latest 200 lines of logcat information
    public static int LOGCAT_TAIL_COUNT = 200;
    // Only this application and itself sub processes can collect logcat.
    public static boolean LOGCAT_ONLY_MYAPP = true;

    // Compress the picture quality
    public static int PIC_COMPRESS_QUALITY = 25;

    private static final String URL_FEEDBACK_ADD = "http://";

    // crash related texts
    private static String TOAST_CRASH_TEXT = "OMG! Crashed!";

    private static String TOAST_CRASH_TEXT_USER = "USER is null";
    private static String TOAST_CRASH_TEXT_TYPE = "BUG Type is null";
    private static String TOAST_CRASH_TEXT_CONTENT = "BUG Content is null";
    private static String TOAST_CRASH_TEXT_MODULE = "BUG Module is null";

    // upload interval (msec)
    public static long UPLOAD_INTERVAL = 500000;

    // openNum start account key interval (msec)
    public static long OPEN_NUM_INTERVAL = 30000;

    // Whether app active information has been collected
    public static boolean APP_ACTIVE_COMPLETED = false;

    /**
     * These are toggled at runtime through GatSDK.collectScreenshot and GatSDK.collectLogcat.
     */
    public static boolean COLLECT_SCREENSHOT = true;
    public static boolean COLLECT_LOGCAT = true;
    //default nodeviceid
    public static String DEVICEID_VALUE = NO_RESULT;


    // Integration environment
    public static final String APP_INTEGRATE = "integrate";
    /**
     * The accepted values of APP_STATE are listed here. An unknown state passed to init leaves the
     * default "online" in place.
     */
    public static final String APP_GRAY = "gray";
    // Monkey stress test
    public static final String APP_MONKEY = "monkey";
    // Online formal environment
    public static final String APP_ONLINE = "online";
    public static final String APP_STORY = "story";

    /**
     * This is the SharedPreferences file where BackendThread backs up the device ID under the key
     * "device_id".
     */
    public static final String DEVICEID_FILE_NAME = "device";
    /**
     * Agency file name
     */
    public static final String AGENCY_NAME = "agency.txt";

    /**
     * To upload the sync report address
     */
    public static String URL_SYNC = "https://gatsdk.example/booster/index.php?m=Sdk&a=postSync";
    /**
     * To upload the a crash report address
     */
    public static String URL_CRASH_ADD = "https://gatsdk.example/booster/index.php?m=Sdk&a=postCrash";

}
