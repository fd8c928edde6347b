/*
 * Tracks activity state in static fields updated from lifecycle callbacks that init() registers;
 * only resume and pause change anything. Until init() runs, the getters return their starting
 * values: NO_RESULT, an empty list, zero and null.
 */
package com.oblalor.gatsdk.collector;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.oblalor.gatsdk.GatSDKConfig;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * Follows the app's activities: the current page, the last MAX_ACTIVITY_QUEUE pages shown, and
 * how often the app was opened (a resume more than OPEN_NUM_INTERVAL after the last pause counts
 * as an open).
 */
public class ActivityCollector {
	private static String mCurPage = GatSDKConfig.NO_RESULT;
	private static final LinkedList<String> mRecentPages = new LinkedList<String>();
	private static int mOpenNum = 0;
	private static long mLastPauseTime = 0;
	/**
	 * Held weakly so a finished activity can be garbage collected; getCurActivity() may then
	 * return null.
	 */
	private static WeakReference<Activity> mCurActivity = new WeakReference<Activity>(null);

	public static void init(Application application) {
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				mCurPage = activity.getClass().getName();
				mCurActivity = new WeakReference<Activity>(activity);
				// getRecentPages() locks the same list, so it never sees a half-finished update.
				synchronized (mRecentPages) {
					mRecentPages.addLast(mCurPage);
					// Adding and then trimming one name keeps at most MAX_ACTIVITY_QUEUE names,
					// oldest first.
					if (mRecentPages.size() > GatSDKConfig.MAX_ACTIVITY_QUEUE) {
						mRecentPages.removeFirst();
					}
				}
				// Moving between activities pauses one and resumes the next shortly after, so it
				// is not counted. mLastPauseTime starts at 0, so the first resume counts unless
				// the interval exceeds the current time in ms.
				if (System.currentTimeMillis() - mLastPauseTime > GatSDKConfig.OPEN_NUM_INTERVAL) {
					mOpenNum++;
				}
			}

			@Override
			public void onActivityPaused(Activity activity) {
				mLastPauseTime = System.currentTimeMillis();
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	public static String getCurPage() {
		return mCurPage;
	}

	public static Activity getCurActivity() {
		return mCurActivity.get();
	}

	public static String getRecentPages() {
		synchronized (mRecentPages) {
			// Gives a bracketed list, e.g. "[a.MainActivity, a.DetailActivity]".
			return mRecentPages.toString();
		}
	}

	public static int getOpenNum() {
		return mOpenNum;
	}
}
