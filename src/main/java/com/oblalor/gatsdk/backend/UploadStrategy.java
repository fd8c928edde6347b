package com.oblalor.gatsdk.backend;

import android.content.Context;

import com.oblalor.gatsdk.collector.NetworkCollector;
import com.oblalor.gatsdk.record.RecordStorage;
import com.oblalor.gatsdk.sender.HttpSender;
import com.oblalor.gatsdk.util.BLog;

import java.util.List;
import java.util.Map;

public class UploadStrategy {
	public static long hasPermissionUploadOnMobile = 0L;
	public static long shouldAskPermissionNow = 0L;
	
	/**
	 * Only MOBILE or WIFI triggers an upload. Any other value is ignored without a log line.
	 */
	public static void upload(Context context) {
		String netType = NetworkCollector.getNetworkType(context);

		if ("NONE".equals(netType) ||  "UNKNOWN".equals(netType)) {
			BLog.i("upload fail, netType is " + netType);
		} else if ("MOBILE".equals(netType) || "WIFI".equals(netType)) {
			doUpload(context);
			BLog.i("crash to upload completed");
		}
	}

	private static void doUpload(Context context) {
		// The map must hold a "crashFiles" list. If it is missing, the isEmpty call throws.
		Map<?, ?> filesMap = RecordStorage.getStoragedRecordFiles(context);
		// Because there may be multiple files cannot be uploaded to (such as just exiting
		// Automatically, etc.), All can upload all files
		List<String> allFiles = (List<String>) filesMap.get("crashFiles");
		// Traversing the directory to see if there are documents upload may
		if (!allFiles.isEmpty()) {
			if (allFiles.size() > 0) {
				for (String fileName : allFiles) {
					byte[] recordArray = RecordStorage.readRecordFile(context, fileName);
					if (recordArray == null) {
						continue;
					}
					// A file shorter than 100 bytes is deleted without being sent.
					if (recordArray.length < 100) {
						//a mark that the file has no record, delete it and process next
						RecordStorage.deleteRecordFile(context, fileName);
						continue;
					}
					boolean sendResult = HttpSender.sendCrashRecord(recordArray);
					BLog.i("send the " + fileName + " to the server ,result is " + sendResult);
					// A file whose send fails is kept and tried again on the next upload.
					if (sendResult) {
						RecordStorage.deleteRecordFile(context, fileName);
					}
				}
			}
		}
	}
}
