/*
 * Holds shared string constants: preference keys and default values in PrefKey, intent action
 * names in Action, an empty Category group and a few top-level names.
 */
package com.oblalor.jianzhi.utils;

public class Constants {
	public static class PrefKey {

		public static final String DEFAULT_INSTALL_ID = "-0";
		public static final String DEFAULT_VALUE = "-100";
		public static final String GJ_Update_Info = "gj_update_info";
		public static final String VERSION_CODE = "versionCode";
		public static final String IS_FIRST_SHOW_UPDATE = "is_first_show_update";

		public static final String KEY_USER_ID = "userId";
		public static final String KEY_MESSAGE_NOT_READ_COUNT = "messageNotReadCount";

		public static final String NEW_VERSION_STATE = "newVersionState";
		public static final String NEW_VERSION_URL = "newVersionUrl";

		public static final String CHANNEL_ID = "channelID";
		public static final String INSTALL_ID = "installId";

		public static final String IS_FIRST_START = "isFirstStart";

		public static final String KEY_MIPUSH_REGID = "MIPUSH_REGID";
	}

	public static class Action {
		public static final String JIANZHI_INTENT_ACTION_SHARE = "jianzhi.intent.action.SHARE";

		public static final String JIANZHI_INTENT_ACTION_NOTIFICATION_MESSAGE = "jianzhi.intent.action.NOTIFICATION_MESSAGE";

		public static final String JIANZHI_INTENT_ACTION_LOGIN = "jianzhi.intent.action.LOGIN";
	}

	public static class Category {

	}

	public static final String APP_FILE = "jianZhi";
	public static final String DESCRIPTOR = "com.umeng.share";

	/**
	 * Same value as PrefKey.IS_FIRST_START, so both constants name the same key.
	 */
	public static final String IS_FIRST_START = "isFirstStart";
}
