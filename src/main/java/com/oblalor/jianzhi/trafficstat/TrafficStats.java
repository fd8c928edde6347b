/*
 * Keeps per-day byte counts of this app's network use in SQLite, split by network type, both per
 * shortened URI and as a global total read from the per-uid counters of android.net.TrafficStats.
 * Callers queue Traffic records with addTraffic, and a single Monitor thread drains that queue.
 * For each record it updates the URI rows, refreshes the global row at most every 3 seconds and,
 * when a listener is set, checks today's mobile total against the daily threshold. Global
 * accounting works by deltas: SharedPreferences holds the last counter snapshot and network type,
 * and each updateGlobalUsage charges the bytes since then to that earlier network before saving a
 * new snapshot. Queued records are only processed after start() has run; the query methods and
 * printStats read the same tables.
 */
package com.oblalor.jianzhi.trafficstat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.oblalor.jianzhi.JZAppConfig;
import com.oblalor.jianzhi.utils.DLog;
import com.oblalor.jianzhi.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 上网流量统计管理类
 * 
 */
public class TrafficStats {
	/**
	 * These match ConnectivityManager.TYPE_MOBILE and TYPE_WIFI, so they can be compared directly
	 * with NetworkInfo.getType() results stored by getCurrentNetworkType.
	 */
	public static final int MOBILE = 0;
	public static final int WIFI = 1;

	/**
	 * 100 * 1024 * 1024 = 104,857,600 bytes, compared by Monitor against today's summed mobile
	 * totalBytes; it is public and non-final, so callers can change it at runtime.
	 */
	public static long MOBILE_GLOBAL_THRESHOLD_PER_DAY = 100 * 1024 * 1024; // 2G流量阈值

	private static final String TAG = "TrafficStats";

	private static final String PREF_FILE = "TrafficStats";
	/**
	 * These three keys form the snapshot taken at the last global update: the active network type,
	 * or -1 when none, and this uid's cumulative send and receive counters.
	 */
	private static final String PREF_KEY_LAST_NETWORK_TYPE = "LastNetworkType";
	private static final String PREF_KEY_LAST_TOTAL_TX = "LastTotalTx";
	private static final String PREF_KEY_LAST_TOTAL_RX = "LastTotalRx";

	/**
	 * Used both as the Monitor's wait timeout and as the minimum gap between two global updates
	 * triggered by queued traffic.
	 */
	private static final long GLOBAL_USAGE_UPDATE_INTERVAL = 3 * 1000; // 3秒轮询

	private static TrafficStats instance;

	/**
	 * Queue shared between addTraffic callers and the Monitor thread; every access synchronizes on
	 * the list itself, which also serves as the wait/notify monitor.
	 */
	private ArrayList<Traffic> mTraffics; // 上网记录集合
	private TrafficStatsDB mDatabase; // 流量统计记录数据库
	private SharedPreferences mPref; // 存放global网络统计状态
	private UriShortener mUriShortener; // 自定义url短链接对象
	/**
	 * Guarded by the synchronized start(), so the receiver and the Monitor thread are each set up
	 * only once per instance.
	 */
	private boolean mStarted;

	private OnReachMobileGlobalThresholdListener mThresholdReachListener; // 2G/3G流量阈值达到监听器

	/**
	 * Lazily created under the class lock; the constructor reads JZAppConfig.appContext, so that
	 * context must be set before the first call.
	 */
	public static synchronized TrafficStats getInstance() {
		if (instance == null) {
			instance = new TrafficStats();
		}
		return instance;
	}

	private TrafficStats() {
		mTraffics = new ArrayList<Traffic>();
		mPref = JZAppConfig.appContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		mDatabase = new TrafficStatsDB();
	}

	/**
	 * 启动流量统计服务
	 */
	public synchronized void start() {
		// The order matters: old rows are purged first, then traffic since the last saved snapshot
		// is recorded and a fresh snapshot written, and only then can the receiver and Monitor
		// call updateGlobalUsage against that snapshot.
		if (!mStarted) {
			// clear old stats data
			cleanOldStatsData();

			// init state
			initGlobalUsageState();

			// register network change receiver
			IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			JZAppConfig.appContext.registerReceiver(new NetworkChangeReceiver(), intentFilter);

			// start monitor
			new Monitor().start();

			mStarted = true;

			DLog.i(TAG, "TrafficStats started!");
		}
	}

	/**
	 * 设置URI缩短对象，将动态变化的URL变为统一的短URL<br>
	 * 如：<br>
	 * http://www.google.com/search?aaa=1 --> http://www.google.com/search/<br>
	 * http://www.google.com/search?bb=1&dd=333 --> http://www.google.com/search/<br>
	 * 
	 * @param shortener
	 */
	public void setUriShortener(UriShortener shortener) {
		mUriShortener = shortener;
	}

	/**
	 * 设置2G/3G流量阈值监听器
	 * 
	 * @param l
	 */
	public void setOnMobileThresholdReachListener(OnReachMobileGlobalThresholdListener l) {
		mThresholdReachListener = l;
	}

	/**
	 * 获取某种网络在指定日期内的GLOBAL总流量
	 * 
	 * @param networkType
	 * @param fromDate
	 * @param toDate
	 * @return
	 */
	public GlobalUsage getGlobalTotalUsage(int networkType, String fromDate, String toDate) {
		// Sums the daily rows of one network type; because the WHERE clause fixes a single type,
		// the GROUP BY yields at most one row, and no matching rows give an empty list and thus
		// null.
		StringBuilder sql = new StringBuilder();

		sql.append("SELECT ").append(GlobalUsage.COL_NETWORK_TYPE);
		sql.append(",SUM(").append(GlobalUsage.COL_RECEIVE_BYTES).append(") AS ").append(GlobalUsage.COL_RECEIVE_BYTES);
		sql.append(",SUM(").append(GlobalUsage.COL_SEND_BYTES).append(") AS ").append(GlobalUsage.COL_SEND_BYTES);
		sql.append(",SUM(").append(GlobalUsage.COL_TOTAL_BYTES).append(") AS ").append(GlobalUsage.COL_TOTAL_BYTES);
		sql.append(" FROM ").append(GlobalUsage.TABLE_NAME);
		sql.append(" WHERE ").append(GlobalUsage.COL_NETWORK_TYPE).append("=").append(networkType);

		// Both date bounds are inclusive and are compared against day values parsed with the same
		// "yyyy-MM-dd" pattern used when rows are written; an empty or null bound leaves that side
		// open.
		if (!TextUtils.isEmpty(fromDate)) {
			long fromDateTime = TimeUtil.parseTime(fromDate, "yyyy-MM-dd");
			sql.append(" AND ").append(GlobalUsage.COL_DATE).append(">=").append(fromDateTime);
		}

		if (!TextUtils.isEmpty(toDate)) {
			long toDateTime = TimeUtil.parseTime(toDate, "yyyy-MM-dd");
			sql.append(" AND ").append(GlobalUsage.COL_DATE).append("<=").append(toDateTime);
		}

		sql.append(" GROUP BY ").append(GlobalUsage.COL_NETWORK_TYPE);
		sql.append(" ORDER BY ").append(GlobalUsage.COL_TOTAL_BYTES).append(" DESC");

		List<GlobalUsage> result = mDatabase.query(sql.toString(), GlobalUsage.class);
		return result.size() > 0 ? result.get(0) : null;
	}

	/**
	 * 查询给定日期内的GLOBAL流量使用情况
	 * 
	 * @param networkType
	 * @param fromDate
	 * @param toDate
	 * @return
	 */
	public List<GlobalUsage> getGlobalUsages(int networkType, String fromDate, String toDate) {
		StringBuilder sql = new StringBuilder();
		// Unlike getGlobalTotalUsage, this returns the individual daily rows without summing or
		// ordering.
		sql.append("SELECT * FROM ").append(GlobalUsage.TABLE_NAME);
		sql.append(" WHERE ").append(GlobalUsage.COL_NETWORK_TYPE).append("=").append(networkType);

		if (!TextUtils.isEmpty(fromDate)) {
			long fromDateTime = TimeUtil.parseTime(fromDate, "yyyy-MM-dd");
			sql.append(" AND ").append(GlobalUsage.COL_DATE).append(">=").append(fromDateTime);
		}

		if (!TextUtils.isEmpty(toDate)) {
			long toDateTime = TimeUtil.parseTime(toDate, "yyyy-MM-dd");
			sql.append(" AND ").append(GlobalUsage.COL_DATE).append("<=").append(toDateTime);
		}
		return mDatabase.query(sql.toString(), GlobalUsage.class);
	}

	/**
	 * 获取某种网络在指定日期内所有URI总计流量统计<br>
	 * 如果required networkType参数为WIFI，fromDate，toDate的值为null，<br>
	 * 则表示获取所有wifi网络连接的所有URI流量统计合计<br>
	 * 
	 * @param networkType
	 *            WIFI or MOBILE
	 * @param fromDate
	 *            "yyyy-MM-dd" format
	 * @param toDate
	 *            "yyyy-MM-dd" format
	 * @return
	 */
	public List<UriUsage> getUriTotalUsages(int networkType, String fromDate, String toDate) {
		StringBuilder sql = new StringBuilder();

		// Rows are grouped by URI alone, but the WHERE clause already restricts them to one
		// network type, so each result is one URI's total over the date range, largest first.
		sql.append("SELECT ").append(UriUsage.COL_NETWORK_TYPE).append(",").append(UriUsage.COL_URI);
		sql.append(",SUM(").append(UriUsage.COL_RECEIVE_BYTES).append(") AS ").append(UriUsage.COL_RECEIVE_BYTES);
		sql.append(",SUM(").append(UriUsage.COL_SEND_BYTES).append(") AS ").append(UriUsage.COL_SEND_BYTES);
		sql.append(",SUM(").append(UriUsage.COL_TOTAL_BYTES).append(") AS ").append(UriUsage.COL_TOTAL_BYTES);
		sql.append(",SUM(").append(UriUsage.COL_REQUEST_COUNT).append(") AS ").append(UriUsage.COL_REQUEST_COUNT);
		sql.append(" FROM ").append(UriUsage.TABLE_NAME);
		sql.append(" WHERE ").append(UriUsage.COL_NETWORK_TYPE).append("=").append(networkType);

		if (!TextUtils.isEmpty(fromDate)) {
			long fromDateTime = TimeUtil.parseTime(fromDate, "yyyy-MM-dd");
			sql.append(" AND ").append(UriUsage.COL_DATE).append(">=").append(fromDateTime);
		}

		if (!TextUtils.isEmpty(toDate)) {
			long toDateTime = TimeUtil.parseTime(toDate, "yyyy-MM-dd");
			sql.append(" AND ").append(UriUsage.COL_DATE).append("<=").append(toDateTime);
		}

		sql.append(" GROUP BY ").append(UriUsage.COL_URI);
		sql.append(" ORDER BY ").append(UriUsage.COL_TOTAL_BYTES).append(" DESC");

		return mDatabase.query(sql.toString(), UriUsage.class);
	}

	/**
	 * 获取某种网络在指定日期内关于某个URI统计流量详细的流量统计记录
	 * 
	 * @param networkType
	 *            WIFI or MOBILE
	 * @param uri
	 * @param fromDate
	 * @param toDate
	 * @return
	 */
	public List<UriUsage> getUriUsages(int networkType, String uri, String fromDate, String toDate) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM ").append(UriUsage.TABLE_NAME);
		sql.append(" WHERE ").append(UriUsage.COL_NETWORK_TYPE).append("=").append(networkType);
		// The URI is embedded as a quoted SQL literal, with its single quotes doubled by
		// escapeSql.
		sql.append(" AND ").append(UriUsage.COL_URI).append("=").append("'" + escapeSql(uri) + "'");

		if (!TextUtils.isEmpty(fromDate)) {
			long fromDateTime = TimeUtil.parseTime(fromDate, "yyyy-MM-dd");
			sql.append(" AND ").append(UriUsage.COL_DATE).append(">=").append(fromDateTime);
		}

		if (!TextUtils.isEmpty(toDate)) {
			long toDateTime = TimeUtil.parseTime(toDate, "yyyy-MM-dd");
			sql.append(" AND ").append(UriUsage.COL_DATE).append("<=").append(toDateTime);
		}
		return mDatabase.query(sql.toString(), UriUsage.class);
	}

	// 转义SQL字符串中的单引号
	private String escapeSql(String s) {
		// Doubling a single quote keeps it inside the quoted literal, e.g. it's becomes it''s.
		return s == null ? null : s.replace("'", "''");
	}

	/**
	 * 获取当前网络类型，未连接时返回-1
	 * 
	 * @return
	 */
	public static int getCurrentNetworkType() {
		// Returns the type of the active network only while it is connected; no
		// ConnectivityManager, no active network or a non-connected one all give -1.
		int networkType = -1;

		ConnectivityManager connectivityManager = (ConnectivityManager) JZAppConfig.appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				networkType = networkInfo.getType();
			}
		}
		return networkType;
	}

	/**
	 * Wakes the Monitor thread, which may be waiting on this same list for new records.
	 */
	void addTraffic(Traffic traffic) {
		synchronized (mTraffics) {
			mTraffics.add(traffic);
			mTraffics.notifyAll();
		}
	}

	// 初始化网络状态，处理上次关闭记录与本次发送请求之间的流量记录丢失
	private void initGlobalUsageState() {
		// Reads the snapshot left by the previous run or the previous update; with no snapshot the
		// defaults -1 and 0 apply, and the -1 type prevents any charge.
		int lastNetworkType = mPref.getInt(PREF_KEY_LAST_NETWORK_TYPE, -1);
		long lastTotalTx = mPref.getLong(PREF_KEY_LAST_TOTAL_TX, 0);
		long lastTotalRx = mPref.getLong(PREF_KEY_LAST_TOTAL_RX, 0);

		int currentNetworkType = getCurrentNetworkType();
		long curTotalTx = android.net.TrafficStats.getUidTxBytes(JZAppConfig.uid);
		long curTotalRx = android.net.TrafficStats.getUidRxBytes(JZAppConfig.uid);

		long deltaTx = curTotalTx - lastTotalTx;
		long deltaRx = curTotalRx - lastTotalRx;

		// Bytes used since the last snapshot are charged to the network that was active then. If
		// either per-uid counter went down, for example after a reboot reset them, nothing is
		// recorded.
		if ((deltaTx > 0 || deltaRx > 0) && deltaTx >= 0 && deltaRx >= 0 && lastNetworkType != -1) {
			// 有丢失的网络流量，计入上次的网络类型
			DLog.w(TAG, "found lost traffic usage, last networkType: " + getNetworkName(lastNetworkType) + ", deltaTx: "
					+ getFormattedBytes(deltaTx) + ", deltaRx: " + getFormattedBytes(deltaRx));
			updateGlobalRecord(lastNetworkType, deltaTx, deltaRx);
		}

		// 更新网络状态
		mPref.edit().putInt(PREF_KEY_LAST_NETWORK_TYPE, currentNetworkType).putLong(PREF_KEY_LAST_TOTAL_TX, curTotalTx)
				.putLong(PREF_KEY_LAST_TOTAL_RX, curTotalRx).commit();
		DLog.i(TAG, "init global usage, current network type: " + getNetworkName(currentNetworkType) + ", total: "
				+ getFormattedBytes(curTotalTx + curTotalRx) + ", totalTx: " + getFormattedBytes(curTotalTx) + ", totalRx: "
				+ getFormattedBytes(curTotalRx));
	}

	// 更新URI流量统计
	private void updateUriUsage(Traffic traffic) {
		// Rows are keyed by network type, shortened URI and today's day value, so one row
		// accumulates all traffic of that URI per network per day.
		String uri = getUri(traffic);
		long todayDateTime = getTodayDateTime();

		// 查询URI统计记录
		List<UriUsage> result = mDatabase.query("SELECT * FROM " + UriUsage.TABLE_NAME + " WHERE " + UriUsage.COL_NETWORK_TYPE + "="
				+ traffic.tracker.networkType + " AND " + UriUsage.COL_URI + "='" + escapeSql(uri) + "' AND " + UriUsage.COL_DATE + "="
				+ todayDateTime, UriUsage.class);

		if (result.size() > 0) {
			// has record
			UriUsage uriStats = result.get(0);

			// update
			if ((traffic.dataType & Traffic.DATA_TYPE_REQUEST_HEADER) == Traffic.DATA_TYPE_REQUEST_HEADER
					|| (traffic.dataType & Traffic.DATA_TYPE_REQUEST_BODY) == Traffic.DATA_TYPE_REQUEST_BODY) {
				uriStats.sendBytes += traffic.data.length;
			} else {
				uriStats.receiveBytes += traffic.data.length;
			}
			uriStats.totalBytes = uriStats.sendBytes + uriStats.receiveBytes;
			// On an existing row only a request header counts as a new request, so body and
			// response records of the same request do not inflate the count.
			if ((traffic.dataType & Traffic.DATA_TYPE_REQUEST_HEADER) == Traffic.DATA_TYPE_REQUEST_HEADER) {
				uriStats.requestCount++;
			}
			mDatabase.update(uriStats);
		} else {
			// insert
			UriUsage uriStats = new UriUsage();
			uriStats.networkType = traffic.tracker.networkType;
			uriStats.uri = uri;
			uriStats.date = todayDateTime;
			uriStats.requestCount = 1;
			if ((traffic.dataType & Traffic.DATA_TYPE_REQUEST_HEADER) == Traffic.DATA_TYPE_REQUEST_HEADER
					|| (traffic.dataType & Traffic.DATA_TYPE_REQUEST_BODY) == Traffic.DATA_TYPE_REQUEST_BODY) {
				uriStats.sendBytes = traffic.data.length;
			} else {
				uriStats.receiveBytes = traffic.data.length;
			}
			uriStats.totalBytes = uriStats.sendBytes + uriStats.receiveBytes;
			uriStats.requestCount = 1;
			mDatabase.insert(uriStats);
		}
	}

	/**
	 * 强制同步GLOBAL流量统计情况<br>
	 * GLOBAL统计记录按天统计保存
	 */
	public synchronized void updateGlobalUsage() {
		// Synchronized because it runs from the Monitor thread, the connectivity receiver and
		// printStats, and each call must read and rewrite the snapshot as one step.
		int lastNetworkType = mPref.getInt(PREF_KEY_LAST_NETWORK_TYPE, -1);
		long lastTotalTx = mPref.getLong(PREF_KEY_LAST_TOTAL_TX, 0);
		long lastTotalRx = mPref.getLong(PREF_KEY_LAST_TOTAL_RX, 0);

		int currentNetworkType = getCurrentNetworkType();

		int usingNetworkType = -1;
		// With no previous type recorded, the current network is used only if it is wifi or
		// mobile; any other type, or no connection, leaves the delta uncharged.
		if (lastNetworkType == -1) {
			// 可能是第一次启动或是清除数据，此时需要更新当前网络环境为上次网络环境
			usingNetworkType = currentNetworkType == WIFI || currentNetworkType == MOBILE ? currentNetworkType : -1;
		} else {
			usingNetworkType = lastNetworkType;
		}

		long curTotalRx = android.net.TrafficStats.getUidRxBytes(JZAppConfig.uid);
		long curTotalTx = android.net.TrafficStats.getUidTxBytes(JZAppConfig.uid);

		if (usingNetworkType != -1) {
			// 更新GLOBAL网络使用情况
			long deltaTx = curTotalTx - lastTotalTx;
			long deltaRx = curTotalRx - lastTotalRx;
			// At least one delta must be positive and neither negative; a counter that went down
			// skips the charge, and the new snapshot below becomes the base for the next call.
			if ((deltaRx > 0 || deltaTx > 0) && deltaTx >= 0 && deltaRx >= 0) {
				updateGlobalRecord(usingNetworkType, deltaTx, deltaRx);
			}
		}

		// 保存当前网络使用情况
		mPref.edit().putInt(PREF_KEY_LAST_NETWORK_TYPE, currentNetworkType).putLong(PREF_KEY_LAST_TOTAL_TX, curTotalTx)
				.putLong(PREF_KEY_LAST_TOTAL_RX, curTotalRx).commit();
	}

	private void updateGlobalRecord(int networkType, long deltaTx, long deltaRx) {
		// Adds the deltas to today's row for this network type, creating the row on the first
		// charge of the day.
		long todayDateTime = getTodayDateTime();

		List<GlobalUsage> results = mDatabase.query("SELECT * FROM " + GlobalUsage.TABLE_NAME + " WHERE "
				+ GlobalUsage.COL_NETWORK_TYPE + "=" + networkType + " AND " + GlobalUsage.COL_DATE + "="
				+ todayDateTime, GlobalUsage.class);

		if (results.size() > 0) {
			// update
			GlobalUsage globalUsage = results.get(0);
			globalUsage.receiveBytes += deltaRx;
			globalUsage.sendBytes += deltaTx;
			globalUsage.totalBytes = globalUsage.receiveBytes + globalUsage.sendBytes;
			mDatabase.update(globalUsage);
		} else {
			// add
			GlobalUsage globalUsage = new GlobalUsage();
			globalUsage.networkType = networkType;
			globalUsage.date = todayDateTime;
			globalUsage.receiveBytes = deltaRx;
			globalUsage.sendBytes = deltaTx;
			globalUsage.totalBytes = globalUsage.receiveBytes + globalUsage.sendBytes;
			mDatabase.insert(globalUsage);
		}
	}

	// 清除过期的统计记录<br>
	// 每次重新启动时检查并执行，清除至本月初的流量统计记录
	private void cleanOldStatsData() {
		DLog.i(TAG, "clean old data...");

		// The cutoff is one day before the first of the current month at the current time of day;
		// e.g. run on 15 March at 14:00, rows dated before the last day of February at 14:00 are
		// deleted.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.DAY_OF_YEAR, -1);
		long minDate = c.getTimeInMillis();

		mDatabase.execSql("DELETE FROM " + UriUsage.TABLE_NAME + " WHERE " + UriUsage.COL_DATE + "<" + minDate);
		mDatabase.execSql("DELETE FROM " + GlobalUsage.TABLE_NAME + " WHERE " + GlobalUsage.COL_DATE + "<" + minDate);
	}

	// 获取URI缩短，只保留路径的第一段
	// 如：
	// http://www.google.com/key1/key2 --> http://www.google.com/key1/
	// http://www.163.com/key1?key2=v2&key=v --> http://www.163.com/key1/
	private String getUri(Traffic traffic) {
		// url must be non-null, since indexOf is called on it after the optional shortener.
		String url = traffic.tracker.url;
		if (mUriShortener != null) {
			url = mUriShortener.getShortenedUri(url);
		}
		int quesIndex = -1;
		int firstSlash = url.indexOf("//");
		if (firstSlash > -1) {
			firstSlash = url.indexOf("/", firstSlash + 2);
			if (firstSlash > -1) {
				for (int i = firstSlash + 1; i < url.length(); i++) {
					if (url.charAt(i) == '/' || url.charAt(i) == '?') {
						quesIndex = i;
						break;
					}
				}
			}
		}
		if (quesIndex > -1) {
			url = url.substring(0, quesIndex) + "/";
		}
		return url;
	}

	// 获取今天的日期毫秒值
	private long getTodayDateTime() {
		// Formatting to "yyyy-MM-dd" and parsing back drops the time of day, giving one shared
		// value per calendar day for every row written and queried today.
		return TimeUtil.parseTime(TimeUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd"), "yyyy-MM-dd");
	}

	private String getNetworkName(int networkType) {
		String networkName = "unknown";
		switch (networkType) {
		case WIFI:
			networkName = "wifi";
			break;
		case MOBILE:
			networkName = "mobile";
			break;
		}
		return networkName;
	}

	/**
	 * Single consumer thread started once by start(); it runs forever.
	 */
	private class Monitor extends Thread {
		@Override
		public void run() {
			DLog.i(TAG, "TrafficStats monitor start...");

			// Starting at 0 makes the first processed record trigger a global update;
			// reachThreshold keeps the threshold check running for every record once it has been
			// exceeded.
			long lastGlobalUpdateTime = 0;
			long bytesSinceCheck = 0;
			boolean reachThreshold = false;
			while (true) {
				Traffic traffic;
				synchronized (mTraffics) {
					// A timed-out wait with an empty queue simply waits again; while idle, global
					// usage is refreshed only by an interrupt, a connectivity broadcast or
					// printStats.
					while (mTraffics.size() == 0) {
						try {
							mTraffics.wait(GLOBAL_USAGE_UPDATE_INTERVAL);
						} catch (InterruptedException e) {
							updateGlobalUsage();
							lastGlobalUpdateTime = System.currentTimeMillis();
						}
					}
					traffic = mTraffics.remove(0);
				}

				// update memory stats
				bytesSinceCheck += traffic.data.length;

				// update URI stats
				updateUriUsage(traffic);

				// update global stats
				if (System.currentTimeMillis() - lastGlobalUpdateTime >= GLOBAL_USAGE_UPDATE_INTERVAL) {
					updateGlobalUsage();
					lastGlobalUpdateTime = System.currentTimeMillis();
				}

				// check if mobile total usages reach threshold or not
				if (mThresholdReachListener != null && (reachThreshold || bytesSinceCheck > 0x100000)) {
					bytesSinceCheck = 0;

					String today = TimeUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
					// Passing today as both bounds limits the sum to today's single mobile row.
					GlobalUsage mobileGlobalUsages = getGlobalTotalUsage(MOBILE, today, today);
					if (mobileGlobalUsages != null && mobileGlobalUsages.totalBytes > MOBILE_GLOBAL_THRESHOLD_PER_DAY) {
						reachThreshold = true;
					} else {
						reachThreshold = false;
					}

					if (reachThreshold) {
						DLog.w(TAG, "mobile usage reach threshold!");
						if (DLog.DEBUG) {
							printStats();
						}
						// mobileGlobalUsages is non-null here because reachThreshold is true only
						// when it was; the listener runs on the Monitor thread.
						mThresholdReachListener.onReach(MOBILE_GLOBAL_THRESHOLD_PER_DAY, mobileGlobalUsages.totalBytes, traffic);
					}
				}
			}
		}
	}

	/**
	 * On each connectivity change the bytes since the last snapshot are charged to the network
	 * recorded then, so usage before a switch stays with the old network type.
	 */
	private class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			DLog.i(TAG, "broadcast incoming: " + intent.getAction());
			// 更新上次记录的网络GLOBAL状态
			updateGlobalUsage();
		}
	}

	/**
	 * 打印流量统计情况
	 */
	public String printStats() {
		// 强制更新global stats
		updateGlobalUsage();
		StringBuilder sb = new StringBuilder();

		// fetch date time from-to
		long fromDate;
		long toDate;
		// With an empty global table both dates stay today; otherwise the earliest and latest row
		// dates give the range shown in the title.
		fromDate = toDate = getTodayDateTime();
		SQLiteDatabase db = mDatabase.getSQLiteOpenHelper().getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM " + GlobalUsage.TABLE_NAME + " ORDER BY " + GlobalUsage.COL_DATE, null);
		if (c != null) {
			if (c.moveToFirst()) {
				fromDate = c.getLong(c.getColumnIndex(GlobalUsage.COL_DATE));
			}
			if (c.moveToLast()) {
				toDate = c.getLong(c.getColumnIndex(GlobalUsage.COL_DATE));
			}
			c.close();
		}

		// 标题
		String title = "#TRAFFICSTATS#" + TimeUtil.formatTime(fromDate, "yyyy.MM.dd") + "-" + TimeUtil.formatTime(toDate, "yyyy.MM.dd") + "#";
		// Centering pads with spaces, then spaces become '*' and the '#' markers become spaces, so
		// the title reads as words framed by asterisks.
		sb.append(paddingLeftRight(115, title).replace(' ', '*').replace('#', ' ')).append("\n");

		// global usage stats
		sb.append("GLOBAL USAGE:\n");
		sb.append(getPrintableLine("NETWORK", "URI", "COUNT", "SEND", "RECEIVE", "TOTAL")).append("\n");
		GlobalUsage wifiTotalUsage = getGlobalTotalUsage(WIFI, null, null);
		GlobalUsage mobileTotalUsage = getGlobalTotalUsage(MOBILE, null, null);
		double tx = 0, rx = 0, total = 0;
		if (wifiTotalUsage != null) {
			tx += wifiTotalUsage.sendBytes;
			rx += wifiTotalUsage.receiveBytes;
			total += wifiTotalUsage.totalBytes;
			sb.append(getPrintableLine("wifi", "-", "-", String.valueOf(wifiTotalUsage.sendBytes), String.valueOf(wifiTotalUsage.receiveBytes),
					getFormattedBytes(wifiTotalUsage.totalBytes))).append("\n");
		}
		if (mobileTotalUsage != null) {
			tx += mobileTotalUsage.sendBytes;
			rx += mobileTotalUsage.receiveBytes;
			total += mobileTotalUsage.totalBytes;
			sb.append(getPrintableLine("mobile", "-", "-", String.valueOf(mobileTotalUsage.sendBytes),
					String.valueOf(mobileTotalUsage.receiveBytes), getFormattedBytes(mobileTotalUsage.totalBytes))).append("\n");
		}
		// 115 is the full width of a printed line, the sum of the column widths in
		// getPrintableLine.
		sb.append(padding(115, "-").replace(' ', '-')).append("\n");
		sb.append(getPrintableLine("(total)", " ", " ", getFormattedBytes(tx), getFormattedBytes(rx), getFormattedBytes(total))).append("\n");
		long totalTx = android.net.TrafficStats.getUidTxBytes(JZAppConfig.uid);
		long totalRx = android.net.TrafficStats.getUidRxBytes(JZAppConfig.uid);
		sb.append(
				getPrintableLine("(system)", " ", " ", getFormattedBytes(totalTx), getFormattedBytes(totalRx), getFormattedBytes(totalTx
						+ totalRx))).append("\n\n\n");

		// uri usage stats
		List<UriUsage> wifiUriTotalUsages = getUriTotalUsages(WIFI, null, null);
		List<UriUsage> mobileUriTotalUsages = getUriTotalUsages(MOBILE, null, null);

		sb.append("URI USAGE:\n");
		sb.append(getPrintableLine("NETWORK", "URI", "COUNT", "SEND", "RECEIVE", "TOTAL")).append("\n");
		// The sums are reset so the wifi URI section totals only its own rows; the mobile section
		// keeps separate sums that are combined at the end.
		tx = 0;
		rx = 0;
		total = 0;
		if (wifiUriTotalUsages.size() > 0) {
			for (UriUsage u : wifiUriTotalUsages) {
				tx += u.sendBytes;
				rx += u.receiveBytes;
				total += u.totalBytes;
				sb.append(getPrintableLine("wifi", u.uri, String.valueOf(u.requestCount), String.valueOf(u.sendBytes),
						String.valueOf(u.receiveBytes), getFormattedBytes(u.totalBytes))).append("\n");
			}
			sb.append(padding(100, " ")).append(padding(15, "-").replace(' ', '-')).append("\n");
			sb.append(getPrintableLine("(total)", " ", " ", getFormattedBytes(tx), getFormattedBytes(rx), getFormattedBytes(total)))
					.append("\n\n");
		}
		double tx2 = 0;
		double rx2 = 0;
		double total2 = 0;
		if (mobileUriTotalUsages.size() > 0) {
			for (UriUsage u : mobileUriTotalUsages) {
				tx2 += u.sendBytes;
				rx2 += u.receiveBytes;
				total2 += u.totalBytes;
				sb.append(getPrintableLine("mobile", u.uri, String.valueOf(u.requestCount), String.valueOf(u.sendBytes),
						String.valueOf(u.receiveBytes), getFormattedBytes(u.totalBytes))).append("\n");
			}
			sb.append(padding(100, " ")).append(padding(15, "-").replace(' ', '-')).append("\n");
			sb.append(getPrintableLine("(total)", " ", " ", getFormattedBytes(tx2), getFormattedBytes(rx2), getFormattedBytes(total2)))
					.append("\n");
		}

		// all
		sb.append(padding(115, "-").replace(' ', '-')).append("\n");
		total += total2;
		sb.append(getPrintableLine("(total)", " ", " ", getFormattedBytes(tx + tx2), getFormattedBytes(rx + rx2), getFormattedBytes(total)))
				.append("\n");

		DLog.i(TAG, sb.toString());
		return sb.toString();
	}

	private String getPrintableLine(String col1, String col2, String col3, String col4, String col5, String col6) {
		StringBuilder sb = new StringBuilder();
		// Column widths 15, 40, 15, 15, 15 and 15 add up to 115 characters per line.
		sb.append(padding(15, col1)).append(padding(40, col2)).append(padding(15, col3)).append(padding(15, col4)).append(padding(15, col5))
				.append(padding(15, col6));
		return sb.toString();
	}

	private String padding(int len, Object obj) {
		// A value of len characters or more is cut to a space, len - 4 characters and "...",
		// exactly len wide; shorter values are right-aligned, e.g. "mobile" at width 15 gets 9
		// leading spaces.
		if (obj.toString().length() > len - 1) {
			return " " + obj.toString().substring(0, len - 4) + "...";
		} else {
			return String.format("%" + len + "s", obj);
		}
	}

	private String paddingLeftRight(int len, Object obj) {
		String str = obj.toString();
		// Example: len 115 and a 25-character string give padLen 45; right-aligning to 70 then
		// left-aligning to 115 leaves 45 spaces on each side.
		int padLen = (len - str.length()) / 2;
		String out = String.format("%" + (str.length() + padLen) + "s", str);
		out = String.format("%-" + len + "s", out);
		return out;
	}

	private String getFormattedBytes(double bytes) {
		// Thresholds are powers of 1024 and values stay doubles, e.g. 500 prints as 500.0B and
		// 1536 as 1.50KB.
		if (bytes < 1024) {
			return bytes + "B"; // 字节
		} else if (bytes < 1024 * 1024) {
			return String.format("%.2f", bytes / 1024) + "KB"; // 千字节
		} else if (bytes < 1024 * 1024 * 1024) {
			return String.format("%.2f", bytes / 1024 / 1024) + "MB"; // 兆
		} else {
			return String.format("%.2f", bytes / 1024 / 1024 / 1024) + "GB"; // 吉字节
		}
	}

	/**
	 * URL缩短接口<br>
	 * 如：<br>
	 * http://www.google.com/search?aaa=1 --> http://www.google.com/search/<br>
	 * http://www.google.com/search?bb=1&dd=333 --> http://www.google.com/search/<br>
	 * 
	 */
	public static interface UriShortener {
		/**
		 * @param url
		 *            原始URL
		 * @return 将URL处理统一短缩URL
		 */
		String getShortenedUri(String url);
	}

	/**
	 * 2G/3G流量全局阈值达到监听器
	 * 
	 */
	public static interface OnReachMobileGlobalThresholdListener {
		/**
		 * 当2G/3G流量使用达到阈值后执行<br>
		 * 阈值见 MOBILE_GLOBAL_THRESHOLD_PER_DAY
		 * 
		 * @param threshold
		 *            达到的全局流量阈值
		 * @param total
		 *            当前已使用的全局总流量
		 * @param traffic
		 *            触发流量阈值达到的流量信息记录
		 */
		void onReach(long threshold, long total, Traffic traffic);
	}
}
