/*
 * Thin wrappers over android.util.Log that all use the "GAT" tag and write only while
 * GatSDKConfig.BlogEnable is true; when it is off they skip logging and return -1.
 */
package com.oblalor.gatsdk.util;

import android.content.Context;
import android.util.Log;

import com.oblalor.gatsdk.GatSDKConfig;

/**
 * Logger
 * 
 */
public class BLog {
	public static String LOG_TAG = "GAT";
	private static Context mContext;

	public static void init(Context context) {
		mContext = context;
	}

	public static int i(String msg) {
		return GatSDKConfig.BlogEnable ? Log.i(LOG_TAG, msg) : -1;
	}
	
	public static int v(String msg) {
		return GatSDKConfig.BlogEnable ? Log.v(LOG_TAG, msg) : -1;
	}

	public static int e(String msg) {
		return GatSDKConfig.BlogEnable ? Log.e(LOG_TAG, msg) : -1;
	}

	public static int e(String msg, Throwable tr) {
		return GatSDKConfig.BlogEnable ? Log.e(LOG_TAG, msg, tr) : -1;
	}
}
