/*
 * Writes text records as raw-deflate-compressed files in the app's private files directory, and
 * later lists, reads and deletes them by name prefix. Crash and bug records get a new file for
 * each call, named by prefix plus the current time in milliseconds. Statistics records always
 * reuse one fixed name, so each write replaces the last one. writeRecord is the single write path,
 * and the read and delete methods each refuse names outside their own prefix. mapRecord2JSON turns
 * a record map into the JSON text that gets stored.
 */
package com.oblalor.gatsdk.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.oblalor.gatsdk.util.BLog;
import com.oblalor.gatsdk.util.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordStorage {
	public static final String CRASH_RECORD_FILE_PREFIX = "gat_crash_";
	public static final String BUG_RECORD_FILE_PREFIX = "gat_bug_";
	public static final String FEEDBACK_RECORD_FILE_PREFIX = "gat_feedback_";
	public static final String STATIS_RECORD_FILE_PREFIX = "gat_statis_temp";

	public static void storeCrashRecord(Context context, String record) {
		// Two calls in the same millisecond build the same name, and the second write replaces the
		// first file.
		String fileName = CRASH_RECORD_FILE_PREFIX + System.currentTimeMillis();
		writeRecord(context, fileName, record);
	}

	public static void storeBugRecord(Context context, String record) {
		String fileName = BUG_RECORD_FILE_PREFIX + System.currentTimeMillis();
		writeRecord(context, fileName, record);
	}
	
	public static void storeStatisRecord(Context context, String record) {
		// There is no timestamp here, so writeRecord deletes and recreates the same file on every
		// call.
		String fileName = STATIS_RECORD_FILE_PREFIX;
		writeRecord(context, fileName, record);
	}

	private static void writeRecord(Context context, String fileName, String record) {
		// A failure here drops the record and logs it. The caller is never told.
		FileOutputStream fout = null;
		try {
			//delete old file
			deleteSyncRecordFile(context,fileName);
			
			fout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			byte[] buffer = record.getBytes("UTF-8");
			// The true flag makes the Deflater write raw deflate data with no zlib header or
			// checksum, so whatever inflates these bytes has to use the same nowrap mode.
			DeflaterOutputStream dos = new DeflaterOutputStream(fout, new Deflater(Deflater.BEST_COMPRESSION, true));
			dos.write(buffer);
			// Closing the deflater stream is what finishes the compressed data; without it the
			// file would lack its final block.
			dos.close();
			fout.close();
			BLog.i("** " + fileName + " created completed");
		} catch (Exception e) {
			BLog.e("** " + fileName + " create failed", e);
			try {
				if (fout != null) {
					fout.close();
				}
			} catch (Exception ignored) {
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> getStoragedRecordFiles(Context context) {
		// The result always holds two keys: "crashFiles", a list of crash file names in
		// directory-listing order, and "allSize", a Long sum of their sizes in bytes. A null
		// context or an unreadable directory gives an empty list and 0.
		Map<String, Object> filesMap = new HashMap<String, Object>();
		List<String> crashFiles = new ArrayList<String>();
		List<String> bugFiles = new ArrayList<String>();
		long allSize = 0;

		if (context != null) {
			File filesDir = context.getFilesDir();
			if (filesDir != null) {
				File[] files = filesDir.listFiles();
				if (files != null) {
					for (File file : files) {
						String fileName = file.getName();
						if (fileName.startsWith(CRASH_RECORD_FILE_PREFIX)) {
							crashFiles.add(fileName);
							allSize = allSize + file.length();
						}
					}
				}
			}
		}
		filesMap.put("crashFiles", crashFiles);
		filesMap.put("allSize", allSize);
		return filesMap;
	}


	/**
	 * Only crash-prefixed names are read. The bytes come back still compressed. Any other name
	 * gives an empty array, a read error null.
	 */
	public static byte[] readRecordFile(Context context, String filename) {
		if (filename.startsWith(CRASH_RECORD_FILE_PREFIX)){
			try {
				FileInputStream fin = context.openFileInput(filename);
				if (fin != null) {
					return CommonUtil.stream2ByteArray(fin);
				}
			} catch (Exception e) {
				return null;
			}
		}
		return new byte[0];
	}

	public static byte[] readSyncRecordFile(Context context, String filename) {
		// Unlike readRecordFile, a read error here also yields an empty array, so an empty result
		// cannot tell a failure from a name with the wrong prefix.
		if (filename.startsWith(STATIS_RECORD_FILE_PREFIX)) {
			try {
				FileInputStream fin = context.openFileInput(filename);
				if (fin != null) {
					return CommonUtil.stream2ByteArray(fin);
				}
			} catch (Exception e) {
				return new byte[0];
			}
		}
		return new byte[0];
	}

	public static void deleteRecordFile(Context context, String filename) {
		// Names without the crash prefix are ignored without any log, so this cannot remove
		// statistics or bug files.
		if (filename.startsWith(CRASH_RECORD_FILE_PREFIX)){
			File file = new File(context.getFilesDir(), filename);
			if (file.exists() && file.isFile()) {
				file.delete();
			}
		}
	}
	
	/**
	 * 统计信息文件专用删除方法
	 * @param context
	 * @param filename
	 */
	public static void deleteSyncRecordFile(Context context, String filename) {
		if (filename.startsWith(STATIS_RECORD_FILE_PREFIX)){
			File file = new File(context.getFilesDir(), filename);
			if (file.exists() && file.isFile()) {
				file.delete();
			}
		}
	}

	@SuppressLint("NewApi")
	public static String mapRecord2JSON(Map<String, Object> record) {
		if (record != null) {
			// The screenshot is replaced in the caller's own map by its Base64 text, and only on
			// API levels above ECLAIR_MR1; below that the byte array stays and is left out by the
			// type checks below.
			if (record.containsKey("screenShot") && CommonUtil.getAPILevel() > Build.VERSION_CODES.ECLAIR_MR1) {
				String b64 = Base64.encodeToString((byte[]) record.get("screenShot"), Base64.DEFAULT);
				record.put("screenShot", b64);
			}
			JSONObject jRecord = new JSONObject();
			for (String key : record.keySet()) {
				try {
					Object value = record.get(key);
					// Only String, Integer, Long and Float values are copied, so other types such
					// as Double, Boolean or nested maps are dropped from the JSON without a log.
					if (value instanceof String) {
						jRecord.put(key, (String) value);
					} else if (value instanceof Integer) {
						jRecord.put(key, (Integer) value);
					} else if (value instanceof Long) {
						jRecord.put(key, (Long) value);
					} else if (value instanceof Float) {
						jRecord.put(key, (Float) value);
					}
				} catch (JSONException e) {
					BLog.e("Could not create JSON object for key " + key, e);
				}
			}
			return jRecord.toString();
		} else {
			// A null map gives an empty string rather than "{}".
			return "";
		}
	}
}
