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
		mSharedPreferences = context.getSharedPreferences(Constants.APP_FILE,
				Context.MODE_PRIVATE);
	}

	public void saveUserId(String userId) {
		mSharedPreferences.edit().putString(Constants.PrefKey.KEY_USER_ID, userId).commit();
	}

	public String getUserId() {
		return mSharedPreferences.getString(Constants.PrefKey.KEY_USER_ID, "");
	}

	public void removeUserId() {
		mSharedPreferences.edit().remove(Constants.PrefKey.KEY_USER_ID).commit();
	}

	public boolean isFirstStart(Context context) {
		context.getSharedPreferences(Constants.APP_FILE, Context.MODE_PRIVATE);
		return mSharedPreferences.getBoolean(Constants.PrefKey.IS_FIRST_START, false);
	}

	public void setStart(Context context) {
		context.getSharedPreferences(Constants.APP_FILE, Context.MODE_PRIVATE);
		mSharedPreferences.edit().putBoolean(Constants.PrefKey.IS_FIRST_START, true).commit();
	}

	public int getNotReadCount() {
		return mSharedPreferences.getInt(Constants.PrefKey.KEY_MESSAGE_NOT_READ_COUNT, 0);
	}

	public void addNotReadCount() {
		int count = getNotReadCount();
		mSharedPreferences.edit()
				.putInt(Constants.PrefKey.KEY_MESSAGE_NOT_READ_COUNT, ++count).commit();
		Intent intent = new Intent();
		intent.setAction(Constants.Action.JIANZHI_INTENT_ACTION_NOTIFICATION_MESSAGE);
		JZAppConfig.appContext.sendBroadcast(intent);
	}

	public void clearNotReadCount() {
		mSharedPreferences.edit().putInt(Constants.PrefKey.KEY_MESSAGE_NOT_READ_COUNT, 0).commit();
		Intent intent = new Intent();
		intent.setAction(Constants.Action.JIANZHI_INTENT_ACTION_NOTIFICATION_MESSAGE);
		JZAppConfig.appContext.sendBroadcast(intent);
	}

	public void reduceNotReadCount() {
		int count = getNotReadCount();
		if (count > 0) {
			mSharedPreferences.edit()
					.putInt(Constants.PrefKey.KEY_MESSAGE_NOT_READ_COUNT, --count).commit();
			Intent intent = new Intent();
			intent.setAction(Constants.Action.JIANZHI_INTENT_ACTION_NOTIFICATION_MESSAGE);
			JZAppConfig.appContext.sendBroadcast(intent);
		}
	}

	public String getChannelId() {
		return mSharedPreferences.getString(Constants.PrefKey.CHANNEL_ID, "");
	}

	public void setChannelId(String channelId) {
		mSharedPreferences.edit().putString(Constants.PrefKey.CHANNEL_ID, channelId).commit();
	}

	public int getVersionCode() {
		return mSharedPreferences.getInt(Constants.PrefKey.VERSION_CODE, -1);
	}

	public void setVersionCode() {
		int versionCode = -1;
		try {
			versionCode = Integer.valueOf(JZAppConfig.versionCode);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		mSharedPreferences.edit().putInt(Constants.PrefKey.VERSION_CODE, versionCode).commit();
	}
}
