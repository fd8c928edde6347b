package com.oblalor.gatsdk.backend;

import android.content.Context;
import android.os.Build;

import com.oblalor.gatsdk.GatSDKConfig;
import com.oblalor.gatsdk.collector.ActivityCollector;
import com.oblalor.gatsdk.collector.ChannelCollector;
import com.oblalor.gatsdk.collector.DeviceCollector;
import com.oblalor.gatsdk.collector.LocaleCollector;
import com.oblalor.gatsdk.collector.PackageCollector;
import com.oblalor.gatsdk.record.RecordStorage;
import com.oblalor.gatsdk.sender.HttpSender;
import com.oblalor.gatsdk.util.BLog;
import com.oblalor.gatsdk.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Builds and sends one sync record each time sync is called.
 */
public class SyncStrategy {
	//Rules related data
	private static long lastSyncTime = 0;
	//Signature map list to store submit the data
	private static Map<String, Object> mMapSign;
	
	/**
	 * sync the data
	 */
	public static void sync(Context c) {
        // The map is rebuilt on every call, so no field carries over from an earlier sync.
        mMapSign = new HashMap<String,Object>();
		//random Sync ID, in case there is a conflict submission
        mMapSign.put("syncid", UUID.randomUUID().toString());
		BLog.v("ACTIVE COUNT.....");
		mMapSign.put("deviceId",DeviceCollector.getDeviceID(c)); // Device ID
		mMapSign.put("date",System.currentTimeMillis()); // Current Time
		mMapSign.put("sdkVN",GatSDKConfig.VERSION); // Release version number
		mMapSign.put("appKey",GatSDKConfig.APP_KEY); // application key
		mMapSign.put("appState",GatSDKConfig.APP_STATE); // Application Environment
        BLog.i("active  appState="+GatSDKConfig.APP_STATE);
		mMapSign.put("brand",Build.BRAND); // Device brand information
		mMapSign.put("osVN",Build.VERSION.RELEASE); // System Version Number
        mMapSign.put("locale", LocaleCollector.getLanguageAndCountry());// system region information
		mMapSign.put("model",Build.MODEL); // Device Model
		mMapSign.put("osVc",CommonUtil.getAPILevel()); // OS version code
		mMapSign.put("pkgName",PackageCollector.getPkgName()); // Package Name
		mMapSign.put("curPage",ActivityCollector.getCurPage()); // Current page
		mMapSign.put("appVn",PackageCollector.getVN()); // Version number
		mMapSign.put("openNum",ActivityCollector.getOpenNum()); // Open count
        mMapSign.put("channel",ChannelCollector.getChannel(c)); // Channel Information
		BLog.i("mMapSign = "+mMapSign.toString());
		//record writes the data to the file. Read data via the http send, and record writes the success of sending data to a file
		try {
			// The record is written first. Then the whole "gat_statis_temp" file is read back and
			// sent as it stands.
			RecordStorage.storeStatisRecord(c, RecordStorage.mapRecord2JSON(mMapSign));
			byte[] recordArray = RecordStorage.readSyncRecordFile(c, RecordStorage.STATIS_RECORD_FILE_PREFIX);
			boolean sendResult = HttpSender.sendSyncRecord(recordArray);
			if(sendResult)
				BLog.i("sync success."); 
			// This 3 s wait holds the backend thread. An interrupt only ends the wait early.
			try {
					Thread.sleep(3000);
					} catch (InterruptedException e) {
					e.printStackTrace();
				}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

}
