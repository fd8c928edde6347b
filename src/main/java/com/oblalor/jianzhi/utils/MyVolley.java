/*
 * Holds one process-wide RequestQueue built from the Context passed to init. getRequestQueue
 * throws IllegalStateException until init has run.
 */
package com.oblalor.jianzhi.utils;

import android.content.Context;

import com.oblalor.framework.net.volley.RequestQueue;
import com.oblalor.framework.net.volley.toolbox.Volley;

public class MyVolley {

	/**
	 * 使用时先调用init方法，在applicationContext中使用
	 */
	private MyVolley() {
		// no instances
	}

	private static RequestQueue mRequestQueue;

	private static Context mAppContext;

	/**
	 * 在Application里初始化
	 */
	public static void init(final Context context) {
		mAppContext = context;
		// Calling init again replaces both the stored context and the queue with new ones.
		mRequestQueue = Volley.newRequestQueue(mAppContext);
	}

	/**
	 * 获取RequestQueue
	 */
	public static RequestQueue getRequestQueue() {
		if (mRequestQueue != null) {
			return mRequestQueue;
		} else {
			throw new IllegalStateException("RequestQueue not initialized");
		}
	}
}
