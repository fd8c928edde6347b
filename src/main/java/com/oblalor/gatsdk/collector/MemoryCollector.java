package com.oblalor.gatsdk.collector;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.oblalor.gatsdk.util.CommonUtil;

/**
 * System memory and this process's Java heap, read at the time of the call.
 */
public class MemoryCollector {
	private static ActivityManager mActivityManager;

	/**
	 * Must run before getMemInfo(), which otherwise fails on a null manager.
	 */
	public static void init(Application application) {
		mActivityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
	}

	// e.g. "avail=1.2G total=3.8G low=false heap=12.5M/256.0M"
	public static String getMemInfo() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mActivityManager.getMemoryInfo(mi);
		Runtime rt = Runtime.getRuntime();
		// Heap used is totalMemory minus freeMemory. The figure after "/" is the largest heap the
		// process may grow to.
		return "avail=" + CommonUtil.bytes4Human(mi.availMem) + " total=" + CommonUtil.bytes4Human(mi.totalMem)
				+ " low=" + mi.lowMemory + " heap=" + CommonUtil.bytes4Human(rt.totalMemory() - rt.freeMemory())
				+ "/" + CommonUtil.bytes4Human(rt.maxMemory());
	}
}
