package com.oblalor.gatsdk.collector;

import android.app.Application;

/**
 * The Linux user (uid) the app runs as.
 */
public class UserCollector {
	/**
	 * -1 until init has run.
	 */
	private static int mUid = -1;

	public static void init(Application application) {
		mUid = application.getApplicationInfo().uid;
	}

	public static int getUid() {
		return mUid;
	}
}
