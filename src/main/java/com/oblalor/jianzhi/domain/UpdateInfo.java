/*
 * Holds update settings read from a JSON object: a status code, map and location flags, a message
 * phone with an optional prefix, a download URL, package size, version, description, an upgrade
 * interval and a recommend-apps flag. parseGJUpdateInfo turns a JSON string into a JSONObject and
 * hands it to the JSON constructor, which fills the fields from the keys below. setUpgradeDays
 * keeps the raw interval text and derives the interval in milliseconds that getUpdateTimeSection
 * returns.
 */
package com.oblalor.jianzhi.domain;

import android.text.TextUtils;

import com.oblalor.jianzhi.utils.DLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfo {

    private static final String KEY_STATUS = "Status";
    private static final String KEY_ENABLEMAP = "EnableMap";
    private static final String KEY_ENABLELATLNG = "EnableLatlng";
    private static final String KEY_DESCRIPTION = "Description";
    private static final String KEY_MESSAGEPHONE = "MessagePhone";
    private static final String KEY_PACKAGESIZE  = "PackageSize";
    private static final String KEY_VERSION = "Version";
    private static final String KEY_URL = "Url";
    private static final String KEY_CLIENTLOGCOUNT = "ClientLogCount";
    private static final String KEY_UPGRADEDAYS = "UpgradeDays";
    private static final String KEY_ANONYMOUSUSERID = "anonymousUserId";
    private static final String KEY_AGENCYFLG = "AgencyFlg";

    /**
     * Only this AgencyFlg value turns showRecommendApps on; a missing key reads as 0 and, like any
     * other number, leaves it false.
     */
    private static final int SHOW_RECOMMEND_APPS = 1;

    public boolean showRecommendApps;

    private long mLastNotifyTime;
    /**
     * Upgrade interval in milliseconds, never read from JSON directly but derived by
     * setUpgradeDays; it stays 0 after the no-arg constructor until setUpgradeDays runs.
     */
    private long mUpdateTimeSection;

    public long getmLastNotifyTime() {
        return mLastNotifyTime;
    }

    public void setmLastNotifyTime(long mLastNotifyTime) {
        this.mLastNotifyTime = mLastNotifyTime;
    }

    public long getUpdateTimeSection() {
        return mUpdateTimeSection;
    }

    public void setUpdateTimeSection(long timeSection) {
        this.mUpdateTimeSection = timeSection;
    }

    public int getAnonymousUserId() {
        return anonymousUserId;
    }

    public void setAnonymousUserId(int anonymousUserId) {
        this.anonymousUserId = anonymousUserId;
    }

    private int anonymousUserId;

    public String getmClientLogCount() {
        return mClientLogCount;
    }

    public void setmClientLogCount(String mClientLogCount) {
        this.mClientLogCount = mClientLogCount;
    }

    private String mClientLogCount;

    private int mType = 0;
    private String mUpdateUrl = null;

    private String mDescription;
    private String mNewVersion = null;
    private String mMessagePhone;
    private String mPrefix;
    private String mNewJarSize = null;
    /**
     * Boxed flags: the JSON constructor stores optBoolean results, but the setters accept null,
     * and the getters then return null.
     */
    private Boolean isEnableMap = false;
    private Boolean isEnableLatlng = false;
    private String mUpgradeDays;

    public UpdateInfo() {

    }
    /**
     * With a null json every field keeps its initializer. The opt getters do not throw on missing
     * keys: optInt gives 0, optBoolean false and optString an empty string. If a step throws, the
     * catch logs it, fields set before that step keep their parsed values and later ones keep
     * their defaults.
     */
    public UpdateInfo(JSONObject json) {
        if (null != json) {
            try {
                this.mType = json.optInt(KEY_STATUS);
                this.isEnableMap = json.optBoolean(KEY_ENABLEMAP);
                this.isEnableLatlng = json.optBoolean(KEY_ENABLELATLNG);
                this.mMessagePhone = json.optString(KEY_MESSAGEPHONE);
                this.mClientLogCount = json.optString(KEY_CLIENTLOGCOUNT);
                // Goes through setUpgradeDays so mUpdateTimeSection is derived from the same text
                // that is stored in mUpgradeDays.
                String timeSection = json.optString(KEY_UPGRADEDAYS);
                setUpgradeDays(timeSection);

                // parse message phone prefix
                if (null != mMessagePhone) {
                    // Splits on a literal asterisk, escaped because split takes a regex: "A*B"
                    // gives phone "A" and prefix "B", and "A*B*C" drops "C". Text without an
                    // asterisk, or "A*", whose trailing empty part split removes, leaves the phone
                    // unchanged and the prefix null.
                    String elements[] = mMessagePhone.split("\\*");
                    if (elements.length >= 2) {
                        mPrefix = elements[1];
                        mMessagePhone = elements[0];
                    }
                }

                this.anonymousUserId = json.optInt(KEY_ANONYMOUSUSERID);
                this.mUpdateUrl = json.optString(KEY_URL);
                this.mNewJarSize = json.optString(KEY_PACKAGESIZE);
                this.mDescription = json.optString(KEY_DESCRIPTION);
                this.mNewVersion = json.optString(KEY_VERSION);
                this.showRecommendApps = (json.optInt(KEY_AGENCYFLG)) == SHOW_RECOMMEND_APPS;
            } catch (Exception e) {
                DLog.e("GJUpdateInfo", e);
            }
        }
    }

    public void setUpdateType(int updateType) {
        mType = updateType;
    }

    public void setUpdateUrl(String url) {
        mUpdateUrl = url;
    }

    public void setNewVersion(String newVersion) {
        mNewVersion = newVersion;
    }

    public void setNewJarSize(String newJarSize) {
        mNewJarSize = newJarSize;
    }

    public void setIsEnableMap(Boolean enableMap) {
        isEnableMap = enableMap;
    }

    public void setIsEnableLatlng(Boolean enableLatLng) {
        isEnableLatlng = enableLatLng;
    }

    public void setDescription(String description){
        mDescription = description;
    }

    public void setMessagePhone(String messagePhone) {
        mMessagePhone = messagePhone;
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
     * Keeps the raw text in mUpgradeDays even when it is not a number, and then falls back to 7
     * days; the empty string from a missing key ends up in that fallback. Example: "3" gives 3 *
     * 24 * 60 * 60 * 1000 = 259,200,000 ms, and the fallback gives 604,800,000 ms.
     */
    public void setUpgradeDays(String timeSection) {
        mUpgradeDays = timeSection;
        int day = 7;
        try {
            day = Integer.parseInt(timeSection);
        } catch (Exception e) {
        }
        // The 24L makes the whole product long; in int arithmetic 30 days (2,592,000,000 ms) would
        // already pass Integer.MAX_VALUE.
        setUpdateTimeSection(day * 24L * 60 * 60 * 1000);
    }

    /**
     * Returns null for a null or empty string and for text that does not parse as a JSON object,
     * after logging the JSONException. Otherwise it returns an instance, even when some keys are
     * missing.
     */
    public static UpdateInfo parseGJUpdateInfo(String jsonString) {
        UpdateInfo info = null;
        JSONObject json;
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                json = new JSONObject(jsonString);
                if (null != json) {
                    info = new UpdateInfo(json);
                }
            } catch (JSONException e) {
                DLog.e("GJUpdateInfo", e);
            }
        }
        return info;
    }
}
