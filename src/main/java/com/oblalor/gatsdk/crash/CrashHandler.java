/*
 * Gathers a crash snapshot into a map: SDK collectors, GatSDKConfig values and Build fields.
 * RecordStorage turns the map into JSON and stores it, and then the crash goes to the earlier
 * handler. The constructor installs the handler, so creating an instance is the whole setup. A
 * second instance would save the first as its earlier handler and chain to it. Logcat and
 * screenshot capture each run only when their GatSDKConfig flag is on.
 */
package com.oblalor.gatsdk.crash;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;

import com.oblalor.gatsdk.GatSDKConfig;
import com.oblalor.gatsdk.collector.ActivityCollector;
import com.oblalor.gatsdk.collector.LocaleCollector;
import com.oblalor.gatsdk.collector.MemoryCollector;
import com.oblalor.gatsdk.collector.PackageCollector;
import com.oblalor.gatsdk.collector.ProcessCollector;
import com.oblalor.gatsdk.collector.UserCollector;
import com.oblalor.gatsdk.record.RecordStorage;
import com.oblalor.gatsdk.util.BLog;
import com.oblalor.gatsdk.util.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Becomes the process's default uncaught-exception handler. A crash is first written as a
 * gat_crash_ record (BackendThread uploads it later), then handed to the handler this one
 * replaced, which normally ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private final Application mApplication;
	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	public CrashHandler(Application application) {
		mApplication = application;
		// This must be read before the set below. Otherwise the saved handler would be this
		// object, and every crash would call back into itself.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any Throwable while building or storing the record is logged and swallowed. This way the
		// earlier handler below still gets the crash.
		try {
			Map<String, Object> record = new HashMap<String, Object>();
			record.put("crashTime", System.currentTimeMillis());
			record.put("thread", thread.getName());
			record.put("stackTrace", CommonUtil.getTraceInfo(ex));
			record.put("errorLine", CommonUtil.getErrorLine(ex));
			record.put("errorOriginalLine", CommonUtil.getErrorOriginalLine(ex));
			record.put("deviceId", GatSDKConfig.DEVICEID_VALUE);
			record.put("sdkVN", GatSDKConfig.VERSION);
			record.put("appKey", GatSDKConfig.APP_KEY);
			record.put("appState", GatSDKConfig.APP_STATE);
			record.put("pkgName", PackageCollector.getPkgName());
			record.put("appVn", PackageCollector.getVN());
			record.put("curPage", ActivityCollector.getCurPage());
			record.put("recentPages", ActivityCollector.getRecentPages());
			record.put("openNum", ActivityCollector.getOpenNum());
			record.put("locale", LocaleCollector.getLanguageAndCountry());
			record.put("memory", MemoryCollector.getMemInfo());
			record.put("process", ProcessCollector.getProcessInfo());
			record.put("uid", UserCollector.getUid());
			record.put("brand", Build.BRAND);
			record.put("model", Build.MODEL);
			record.put("osVN", Build.VERSION.RELEASE);
			record.put("osVc", CommonUtil.getAPILevel());
			if (GatSDKConfig.COLLECT_LOGCAT) {
				record.put("logcat", logcat());
			}
			// A null shot, when capture is off or failed, leaves the key out of the record rather
			// than storing null.
			byte[] shot = GatSDKConfig.COLLECT_SCREENSHOT ? screenshot() : null;
			if (shot != null) {
				record.put("screenShot", shot);
			}
			RecordStorage.storeCrashRecord(mApplication, RecordStorage.mapRecord2JSON(record));
		} catch (Throwable t) {
			BLog.e("CrashHandler could not store the crash.", t);
		}
		// With no earlier handler, nothing more is called once the record is stored.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	// the last LOGCAT_TAIL_COUNT lines of this app's log ("" when logcat cannot be run)
	private static String logcat() {
		try {
			// -d makes logcat dump its buffer and exit, so reading the stream to its end returns.
			// threadtime prefixes each line with date, time, pid and tid.
			Process p = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-v", "threadtime", "-t", "" + GatSDKConfig.LOGCAT_TAIL_COUNT });
			return CommonUtil.stream2String(p.getInputStream());
		} catch (Exception e) {
			BLog.e("logcat fail.", e);
			return "";
		}
	}

	// the current page as JPEG, or null
	private static byte[] screenshot() {
		try {
			// Any failure is caught below and yields null. Examples are no current activity, or a
			// view not yet laid out whose zero width makes createBitmap throw.
			Activity activity = ActivityCollector.getCurActivity();
			View view = activity.getWindow().getDecorView();
			// RGB_565 takes two bytes a pixel, half of ARGB_8888, which keeps memory use low while
			// crashing. It drops alpha, which JPEG does not store anyway.
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
			view.draw(new Canvas(bitmap));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, GatSDKConfig.PIC_COMPRESS_QUALITY, baos);
			// The pixels are freed once compression is done; the JPEG bytes already sit in baos.
			bitmap.recycle();
			return baos.toByteArray();
		} catch (Throwable t) {
			BLog.e("screenshot fail.", t);
			return null;
		}
	}
}
