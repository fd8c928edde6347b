package com.oblalor.gatsdk.collector;

import android.app.Application;
import android.content.Context;

import com.oblalor.gatsdk.GatSDKConfig;

import java.util.UUID;

/**
 * The device ID lives in GatSDKConfig.DEVICEID_VALUE. It is taken from the copy BackendThread
 * backs up in preferences, or made once as a random UUID when there is none.
 */
public class DeviceCollector {
	public static void init(Application application) {
		getDeviceID(application);
	}

	public static String getDeviceID(Context c) {
		// NO_RESULT means the ID has not been loaded yet.
		if (GatSDKConfig.DEVICEID_VALUE.equals(GatSDKConfig.NO_RESULT)) {
			String id = c.getSharedPreferences(GatSDKConfig.DEVICEID_FILE_NAME, Context.MODE_PRIVATE).getString("device_id", null);
			// A newly made UUID is only set in memory here.
			GatSDKConfig.DEVICEID_VALUE = id != null ? id : UUID.randomUUID().toString();
		}
		return GatSDKConfig.DEVICEID_VALUE;
	}
}
