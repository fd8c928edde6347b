/*
 * Holds the update and configuration values a server sends as JSON: update status, download URL,
 * version, package size, description, feature flags, a message phone with optional prefix, and an
 * upgrade interval. parseGJUpdateInfo turns a JSON string into an instance through the JSONObject
 * constructor, which reads each key with the lenient opt methods so missing keys become 0, false
 * or "". The upgrade-day string is converted into a millisecond interval stored alongside it.
 * Notify time and anonymous user ID can also be set and read directly through plain accessors.
 */
package com.oblalor.jianzhi.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GJUpdateInfo {
    /**
     * JSON key names; they are case-sensitive and must match the server's fields exactly.
     */
    private static final String KEY_PACKAGESIZE = "PackageSize";
    private static final String KEY_DESCRIPTION = "Description";
    private static final String KEY_URL = "Url";
    private static final String KEY_STATUS = "Status";
    private static final String KEY_ENABLEMAP = "EnableMap";
    private static final String KEY_ENABLELATLNG = "EnableLatlng";
    private static final String KEY_VERSION = "Version";
    private static final String KEY_MESSAGEPHONE = "MessagePhone";
    private static final String KEY_CLIENTLOGCOUNT = "ClientLogCount";
    private static final String KEY_UPGRADEDAYS = "UpgradeDays";
    private static final String KEY_ANONYMOUSUSERID = "anonymousUserId";
	private static final String KEY_AGENCYFLG = "AgencyFlg";

	private int anonymousUserId;
    private long mLastNotifyTime;
    /**
     * Upgrade interval in milliseconds, derived only through setUpgradeDays.
     */
    private long mUpdateTimeSection;
    private int mType = 0;
    private String mUpdateUrl = null;
    private String mNewVersion = null;
    private String mNewJarSize = null;
    private Boolean isEnableMap = false;
    private Boolean isEnableLatlng = false;
    private String mDescription;
    private String mMessagePhone;
    /**
     * Set from the part after the first asterisk in the message phone value.
     */
    private String mPrefix;
    private String mClientLogCount;
    private String mUpgradeDays;
    /**
     * An AgencyFlg value equal to this turns showRecommendApps on.
     */
    private static final int SHOW_RECOMMEND_APPS = 1;
	public boolean showRecommendApps;

    public GJUpdateInfo() {
	}

    /**
     * A null object leaves every field at its default, including a zero update interval, because
     * setUpgradeDays is never reached.
     */
    public GJUpdateInfo(JSONObject content) {
    	if (null != content) {
    		try {
                mType = content.optInt(KEY_STATUS);
                isEnableMap =  content.optBoolean(KEY_ENABLEMAP);
                isEnableLatlng = content.optBoolean(KEY_ENABLELATLNG);
                mMessagePhone = content.optString(KEY_MESSAGEPHONE);
                mClientLogCount = content.optString(KEY_CLIENTLOGCOUNT);
                String upgradeDays = content.optString(KEY_UPGRADEDAYS);
                // Missing UpgradeDays arrives as "", which setUpgradeDays turns into the 7-day
                // default.
                setUpgradeDays(upgradeDays);
                if (mMessagePhone != null) {
					// Splits on a literal asterisk: "12345*106" gives phone "12345" and prefix
					// "106"; without an asterisk the phone is kept whole and the prefix stays
					// null.
					String[] parse = mMessagePhone.split("\\*");
					if (parse.length>=2) {
						mPrefix=parse[1];
						mMessagePhone=parse[0];
					}
				}

                // optInt yields 0 when the key is absent or not numeric.
                anonymousUserId = content.optInt(KEY_ANONYMOUSUSERID);
                mUpdateUrl = content.optString(KEY_URL);
                mNewJarSize = content.optString(KEY_PACKAGESIZE);
                mDescription = content.optString(KEY_DESCRIPTION);
                mNewVersion = content.optString(KEY_VERSION);
                // True only for exactly 1; an absent key reads as 0, so false.
                showRecommendApps =  (SHOW_RECOMMEND_APPS==content.optInt(KEY_AGENCYFLG));


            } catch (Exception e) {
                DLog.e("GJUpdateInfo", e);
            }
    	}
	}

    public int getAnonymousUserId() {
        return anonymousUserId;
    }

    public void setAnonymousUserId(int anonymousUserId) {
        this.anonymousUserId = anonymousUserId;
    }

    public long getmLastNotifyTime() {
        return mLastNotifyTime;
    }

    public void setmLastNotifyTime(long mLastNotifyTime) {
        this.mLastNotifyTime = mLastNotifyTime;
    }

    public long getUpdateTimeSection() {
        return mUpdateTimeSection;
    }

    public void setUpdateTimeSection(long mUpdateTimeSection) {
        this.mUpdateTimeSection = mUpdateTimeSection;
    }

    public String getmClientLogCount() {
        return mClientLogCount;
    }

    public void setmClientLogCount(String mClientLogCount) {
        this.mClientLogCount = mClientLogCount;
    }

    public void setUpdateType(int type) {
        mType = type;
    }

    public void setUpdateUrl(String url) {
        mUpdateUrl = url;
    }

    public void setNewVersion(String version) {
        mNewVersion = version;
    }

    public void setNewJarSize(String size) {
        mNewJarSize = size;
    }
    
    public void setIsEnableMap(Boolean isEnableMap) {
        this.isEnableMap = isEnableMap;
    }
    
    public void setIsEnableLatlng(Boolean isEnableLatlng) {
        this.isEnableLatlng = isEnableLatlng;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setMessagePhone(String phone) {
        mMessagePhone = phone;
    }
    
    public void setPrefix(String prefix) {
        mPrefix = prefix;
    }
    
    public int getUpdateType() {
        return mType;
    }

    public String getUpdateUrl() {
        return mUpdateUrl;
    }

    public String getNewVersion() {
        return mNewVersion;
    }

    public String getNewJarSize() {
        return mNewJarSize;
    }

    public Boolean getIsEnableMap() {
        return isEnableMap;
    }
    
    public Boolean getIsEnableLatlng() {
        return isEnableLatlng;
    }

    public String getDescription() {
        return mDescription;
    }
    
    public String getMessagePhone() {
        return mMessagePhone;
    }
    
    public String getPrefix() {
        return mPrefix;
    }

    public String getUpgradeDays() {
        return mUpgradeDays;
    }

    /**
     * Stores the raw string and derives the interval; a value that does not parse as an integer
     * falls back to 7 days.
     */
    public void setUpgradeDays(String upgradeDays) {
        mUpgradeDays = upgradeDays;
        int day = 7;
        try {
            day = Integer.parseInt(upgradeDays);
        } catch (Exception e) {

        }
        // The 24L makes the product long, so large day counts do not overflow int: 3 days gives
        // 259200000 and the default 7 gives 604800000.
        setUpdateTimeSection(day * 24L * 60 * 60 * 1000);

    }

    /**
     * Returns null for a null or empty string and for text that is not a valid JSON object.
     */
    public static GJUpdateInfo parseGJUpdateInfo(String content) {
        GJUpdateInfo ret = null;
        if (!TextUtils.isEmpty(content)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(content);
                if (null != jsonObject) {
                	ret = new GJUpdateInfo(jsonObject);
                }
            } catch (JSONException e) {
                DLog.e("GJUpdateInfo", e);
            }

        }
        return ret;
    }
}
