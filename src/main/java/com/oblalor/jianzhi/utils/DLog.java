package com.oblalor.jianzhi.utils;

import android.util.Log;

/**
 * Log wrapper; nothing is logged while DEBUG is off (JZAppConfig turns it off online).
 */
public class DLog {
    /**
     * Public and mutable so configuration can switch it. It stays true until something sets it to
     * false.
     */
    public static boolean DEBUG = true;

    public static void d(String tag, String msg) {
        // String.valueOf logs a null message as "null".
        if (DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (DEBUG) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (DEBUG) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable e) {
        if (DEBUG) Log.e(tag, String.valueOf(e), e);
    }
}
