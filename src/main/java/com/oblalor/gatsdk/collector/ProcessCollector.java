package com.oblalor.gatsdk.collector;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.oblalor.gatsdk.GatSDKConfig;

/**
 * Name and pid of the process the SDK runs in (the main one or a sub process).
 */
public class ProcessCollector {
	private static String mProcessName = GatSDKConfig.NO_RESULT;

	public static void init(Application application) {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
		// If several entries match, the last one wins. With no match, mProcessName keeps
		// NO_RESULT.
		for (ActivityManager.RunningAppProcessInfo rapi : am.getRunningAppProcesses()) {
			if (rapi.pid == pid) {
				mProcessName = rapi.processName;
			}
		}
	}

	// e.g. "com.oblalor.jianzhi:push(1234)"
	public static String getProcessInfo() {
		// The pid is read on every call, so only the name depends on init.
		return mProcessName + "(" + android.os.Process.myPid() + ")";
	}
}
