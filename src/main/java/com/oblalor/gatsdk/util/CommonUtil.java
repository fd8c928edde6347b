/*
 * Static helpers used across the SDK for converting JSON, times, byte counts and streams, for
 * pulling the relevant line out of a stack trace, and for querying the device and package. Two
 * fields are cached lazily on first use: a date formatter shared by both time2Human overloads, and
 * a PackageManager taken from the first context passed to hasPermission. Many methods catch their
 * own failures, log them through BLog and return a default such as an empty string, empty map or
 * null instead of throwing.
 */
package com.oblalor.gatsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.oblalor.gatsdk.GatSDKConfig;
import com.oblalor.gatsdk.collector.PackageCollector;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {
	private static SimpleDateFormat mDateFormat;
	private static PackageManager mPm;

	/**
	 * Nested JSONObjects become nested maps and JSONObject.NULL becomes a null value, while
	 * JSONArray values are skipped with a log. A JSONException stops the loop and returns whatever
	 * was filled so far, and a null input gives an empty map.
	 */
	public static Map<String, Object> json2Map(JSONObject jObject) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			if (jObject != null) {
				Iterator<String> keys = jObject.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					Object value = jObject.get(key);
					if (value == JSONObject.NULL) {  
						map.put(key, null); 
				    } else if (value instanceof JSONObject) {  
				        map.put(key, json2Map((JSONObject) value));  
				    } else if (value instanceof JSONArray) {
				    	BLog.e("json2Map fail. SHOULD NOT have JSONArray.");
				    } else {
				    	map.put(key, value);
				    }
				}
			}
		} catch (JSONException e) {
			BLog.e("json2Map fail.", e);
		}
		return map;
	}

	public static String time2Human(long timeInMillis) {
		String dateStr = "";
		if (mDateFormat == null) {
			// The pattern has no year, and formatting uses the default locale and time zone.
			mDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
		}
		Date date = new Date(timeInMillis);
		dateStr = mDateFormat.format(date);
		return dateStr;
	}

	public static String time2Human(Date date) {
		String dateStr = "";
		if (mDateFormat == null) {
			mDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
		}
		dateStr = mDateFormat.format(date);
		return dateStr;
	}

	public static String bytes4Human(long bytes) {
		String result = "";
		// Units step by 1000, not 1024, and the single decimal is truncated, not rounded. For
		// example, 1,536,000 bytes gives temp 15 and "1.5M", 1,999,999 gives "1.9M", 1000 gives
		// "1.0K" and 999 gives "999B".
		if (bytes / 1000000000 > 0) {
			long temp = bytes / (1000000000 / 10);
			result = (temp / 10.0f) + "G";
		} else if (bytes / 1000000 > 0) {
			long temp = bytes / (1000000 / 10);
			result = (temp / 10.0f) + "M";
		} else if (bytes / 1000 > 0) {
			long temp = bytes / (1000 / 10);
			result = (temp / 10.0f) + "K";
		} else {
			result = bytes + "B";
		}
		return result;
	}

	public static String stream2String(InputStream is) {
		String result = "";
		try {
			// The \A delimiter matches only at the start of input, so the single token is the
			// whole stream, and an empty stream leaves hasNext false. Closing the Scanner also
			// closes the stream.
			Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");// use a
																		// delimiter
																		// that
																		// will
																		// tear
																		// all
																		// input
																		// we
																		// want.
			if (s.hasNext()) {
				result = s.next();
			} else {
				result = "";
			}
			s.close();
		} catch (OutOfMemoryError e) {
            BLog.e("sendRecord fail. OutOfMemoryError", e);
        }
		return result == null ? "" : result;
	}

	public static byte[] stream2ByteArray(InputStream is) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int nRead;
		byte[] data = new byte[16384];
		try {
			// Copies in 16 KB chunks until the end of the stream. An IOException keeps the bytes
			// read so far, and the stream is left open for the caller.
			while ((nRead = is.read(data, 0, data.length)) != -1) {
				baos.write(data, 0, nRead);
			}
			baos.flush();
		} catch (IOException e) {
			BLog.e("stream2ByteArray fail", e);
		}
		return baos.toByteArray();
	}

	   /**
	    * The result is the UTF-8 bytes of text. A null text throws NullPointerException.
	    */
	   public static byte[] string2ByteArray(String text) {
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        int nRead;
	        byte[] data = new byte[16384];
	        InputStream is;
	        try {
	            is = new ByteArrayInputStream(text.getBytes("UTF-8"));
	            while ((nRead = is.read(data, 0, data.length)) != -1) {
	                baos.write(data, 0, nRead);
	            }
	            baos.flush();
	        } catch (IOException e) {
	            BLog.e("stream2ByteArray fail", e);
	        }
	        return baos.toByteArray();
	    }

	public static String getTraceInfo(Throwable thr) {
		return Log.getStackTraceString(thr);
	}

	/**
	 * Uses thr's own top frame and ignores any cause. A trace with no frames gives NO_RESULT, and
	 * a null throwable gives "".
	 */
	public static String getErrorLine(Throwable thr) {
		String errLine = "";
		if (thr == null) {
			BLog.e("getErrorLine thr is null.");
		} else {
			StackTraceElement[] stes = thr.getStackTrace();
			if (stes.length > 0)
				errLine = stes[0].toString();
			else
				errLine = GatSDKConfig.NO_RESULT;
		}
		return errLine;
	}

	public static String getErrorOriginalLine(Throwable t) {
		// 如果t的getCause不为null，循环向上取非null的cause直至为null，然后取getStackTrace;如果全程非null则取最顶上的
		// 如果有当前包的标记则取包中的，如果没有则取头部

		if (t != null) {
			Throwable traceThr = t;
			// Throwable.getCause returns null when a throwable is its own cause, so a self-cause
			// ends this loop.
			while (traceThr.getCause() != null) {
				traceThr = traceThr.getCause();
			}
			StackTraceElement[] stes = traceThr.getStackTrace();
			String pkgName = PackageCollector.getPkgName();
			// Frames run from the throw point outward, so the first frame whose class name
			// contains the package name is the app's own frame closest to the failure.
			for (int i = 0; i < stes.length; i++) {
				if (stes[i].getClassName().contains(pkgName)) {
					return stes[i].toString();
				}
			}
			// if there is no pcakge trace,return head
			String errLine = "";
			if (stes.length > 0)
				errLine = stes[0].toString();
			else
				errLine = GatSDKConfig.NO_RESULT;
			return errLine;
		} else {
			BLog.e("getErrorOriginalLine thr is null.");
			return "";
		}
	}

	@SuppressWarnings("rawtypes")
	public static String getClassFields(Class clazz) {
		StringBuilder sb = new StringBuilder();
		try {
			// getFields returns public fields only, including inherited ones. get(null) reads
			// static values, but an instance field throws and is caught below, leaving the text
			// without its closing bracket. Output looks like "Name[A:1,B:2,]", with a trailing
			// comma.
			Field[] fs = clazz.getFields();
			sb.append(clazz.getName()).append("[");
			for (Field field : fs) {
				sb.append(field.getName()).append(":").append(field.get(null)).append(",");
			}
			sb.append("]");
		} catch (Exception e) {
			BLog.e("getClassFields failed.", e);
		}
		return sb.toString();
	}

	public static int getAPILevel() {
		int apiLevel = -1;
		try {
			// SDK_INT is read by reflection; if that fails, the older string field
			// Build.VERSION.SDK is parsed instead.
			Field apiLevelField = Build.VERSION.class.getField("SDK_INT");
			apiLevel = apiLevelField.getInt(null);
		} catch (Exception exc) {
			apiLevel = Integer.parseInt(Build.VERSION.SDK);
		}
		return apiLevel;
	}

	public static void sendToast(Context context, CharSequence text, int duration) {
		try {
			// Toast.makeText throws a RuntimeException on a thread without a Looper; that case is
			// logged and no toast appears.
			Toast.makeText(context, text, duration).show();
		} catch (RuntimeException e) {
			BLog.e("sendToast fail.", e);
		}
	}

	public static boolean hasPermission(Context context, String permission) {
		boolean result = false;
		if (mPm == null) {
			// The PackageManager from the first context is kept for all later calls, while the
			// package name is still read from each call's own context.
			mPm = context.getPackageManager();
		}
		try {
			if (mPm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
				result = true;
			}
		} catch (RuntimeException e) {
		}
		return result;
	}

	public static Drawable getAssetDrawable(Context c, String fileName) {
		Drawable d = null;
		try {
			InputStream is = c.getAssets().open(fileName);
			// A missing asset gives null. A file that decodes to no bitmap still yields a
			// drawable.
			d = new BitmapDrawable(BitmapFactory.decodeStream(is));
			is.close();
		} catch (IOException e) {
			BLog.e("Assert中" + fileName + "不存在");
		}
		return d;
	}

	public static ArrayList<String> loadStringLinesFromStream(InputStream src) throws IOException {
		InputStreamReader isr = new InputStreamReader(src, "UTF-8");
		BufferedReader br = new BufferedReader(isr);
		ArrayList<String> result = new ArrayList<String>();
		String row;

		src.available();

		try {
			// An OutOfMemoryError stops reading and returns the lines read so far. The readers are
			// closed afterwards, which also closes src.
			while ((row = br.readLine()) != null) {
				result.add(row);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		br.close();
		isr.close();
		return result;
	}
	
	/**
	 * 检查应用当前状态(story,story_1234,integrate,gray,online,monkey)
	 * @param state string
	 * @return boolean
	 */
	public static boolean checkAppState(String state){
		boolean passed=false;
		if (!(
			state.equals(GatSDKConfig.APP_STORY)||
			state.equals(GatSDKConfig.APP_INTEGRATE)||
			state.equals(GatSDKConfig.APP_GRAY)||
			state.equals(GatSDKConfig.APP_ONLINE)||
			state.equals(GatSDKConfig.APP_MONKEY)
			)){
				// Other states pass only as "story_" followed by one or more digits: "story_42"
				// passes, while "story_" and "story_a1" do not. A null state throws
				// NullPointerException.
				passed=Pattern.matches("^story_\\d+$",state);
			}else{
				passed=true;
		}
		return passed;
	}
	
	public static boolean hasSDCard(){
		// A card mounted read-only reports a different state, so it counts as absent here.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
