/*
 * Keeps static copies of the host app's package name and version name for later reads, such as by
 * CrashHandler. init must run first; until then both getters return GatSDKConfig.NO_RESULT.
 */
package com.oblalor.gatsdk.collector;

import android.app.Application;
import android.content.pm.PackageManager;

import com.oblalor.gatsdk.GatSDKConfig;
import com.oblalor.gatsdk.util.BLog;

/**
 * Package name and version name of the host app, read once in init.
 */
public class PackageCollector {
	private static String mPkgName = GatSDKConfig.NO_RESULT;
	private static String mVN = GatSDKConfig.NO_RESULT;

	public static void init(Application application) {
		mPkgName = application.getPackageName();
		try {
			// When the lookup fails, the package name is already set but the version name keeps
			// its earlier value.
			mVN = application.getPackageManager().getPackageInfo(mPkgName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			BLog.e("PackageCollector.init fail.", e);
		}
	}

	public static String getPkgName() {
		return mPkgName;
	}

	public static String getVN() {
		return mVN;
	}
}
