// Stand-in for Umeng analytics' MobclickAgent: page and resume/pause calls are recorded in the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Nothing is sent to Umeng's servers.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onPageStart(String page) {
        Log.i(TAG, "pageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.i(TAG, "pageEnd " + page);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getName());
    }
}
