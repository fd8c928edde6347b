package com.oblalor.jianzhi.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.oblalor.jianzhi.JZAppConfig;

public class SharedPrefManager {

	private static SharedPrefManager mSharePreferenceManager;
	private SharedPreferences mSharedPreferences;

	public SharedPreferences getSharedPreferences() {
		return mSharedPreferences;
	}

	/**
	 * @brief 获取对象
	 */

	public synchronized static SharedPrefManager getInstance() {
		if (mSharePreferenceManager == null) {
			mSharePreferenceManager = new SharedPrefManager(
					JZAppConfig.appContext);
		}
		return mSharePreferenceManager;
	}

	/**
	 * @brief 构造函数
	 */
	private SharedPrefManager(Context context) {
		mSharedPreferences = context.getSharedPreferences("jianZhi",
				Context.MODE_PRIVATE);
	}

	public void saveUserId(String userId) {
		mSharedPreferences.edit().putString("userId", userId).commit();
	}

	public String getUserId() {
		return mSharedPreferences.getString("userId", "");
	}

	public void removeUserId() {
		mSharedPreferences.edit().remove("userId").commit();
	}

	public boolean isFirstStart(Context context) {
		context.getSharedPreferences("jianZhi", Context.MODE_PRIVATE);
		return mSharedPreferences.getBoolean("isFirstStart", false);
	}

	public void setStart(Context context) {
		context.getSharedPreferences("jianZhi", Context.MODE_PRIVATE);
		mSharedPreferences.edit().putBoolean("isFirstStart", true).commit();
	}

	public int getNotReadCount() {
		return mSharedPreferences.getInt("messageNotReadCount", 0);
	}

	public void addNotReadCount() {
		int variteCount = getNotReadCount();
		mSharedPreferences.edit()
				.putInt("messageNotReadCount", ++variteCount).commit();
		Intent intent = new Intent();
		intent.setAction("jianzhi.intent.action.NOTIFICATION_MESSAGE");
		JZAppConfig.appContext.sendBroadcast(intent);
	}

	public void clearNotReadCount() {
		mSharedPreferences.edit().putInt("messageNotReadCount", 0).commit();
		Intent intent = new Intent();
		intent.setAction("jianzhi.intent.action.NOTIFICATION_MESSAGE");
		JZAppConfig.appContext.sendBroadcast(intent);
	}

	public void reduceNotReadCount() {
		int variteCount = getNotReadCount();
		if (variteCount > 0) {
			mSharedPreferences.edit()
					.putInt("messageNotReadCount", --variteCount).commit();
			Intent intent = new Intent();
			intent.setAction("jianzhi.intent.action.NOTIFICATION_MESSAGE");
			JZAppConfig.appContext.sendBroadcast(intent);
		}
	}

	public String getChannelId() {
		return mSharedPreferences.getString("channelID", "");
	}

	public void setChannelId(String channelId) {
		mSharedPreferences.edit().putString("channelID", channelId).commit();
	}

	public int getVersionCode() {
		return mSharedPreferences.getInt("versionCode", -1);
	}

	public void setVersionCode() {
		int versionCode = -1;
		try {
			versionCode = Integer.valueOf(JZAppConfig.versionCode);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		mSharedPreferences.edit().putInt("versionCode", versionCode).commit();
	}
}
