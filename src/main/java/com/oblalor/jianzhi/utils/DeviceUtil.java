/*
 * Static helpers that read device identity, hardware and system details from Android system
 * services, Build fields and /proc/meminfo. Several identifier lookups catch exceptions and return
 * an empty string instead. getDeviceId prefers the IMEI and falls back to the Android ID, and
 * getDeviceUniqueId joins several identifiers and passes them to StringUtil.MD5. Most methods take
 * a Context parameter, but getTotalMemory and getAvailMemory use JZAppConfig.appContext, which
 * must be set first.
 */
package com.oblalor.jianzhi.utils;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.oblalor.jianzhi.JZAppConfig;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

/**
 * 获取设备信息的工具类
 */
public class DeviceUtil {

	/**
	 * 模拟器对应的MODEL
	 */
	private static final String MATCHER_SDK = "sdk";

	/**
	 * 模拟器对应的Tag
	 */
	private static final String MATCHER_TEST_KEY = "test-keys";

	/**
	 * 真机对应的Tag
	 */
	private static final String MATCHER_RELEASE_KEY = "release-keys";

	/**
	 * Never returns null: a null or empty IMEI falls back to the Android ID, which
	 * getDeviceAndroidId turns into an empty string when missing.
	 */
	public static String getDeviceId(Context context) {
		String deviceID = getDeviceImei(context);
		if (TextUtils.isEmpty(deviceID))
			deviceID = getDeviceAndroidId(context);
		return deviceID;
	}

	/**
	 * 根据设备信息简单判断
	 */
	public static boolean isEmulator() {
		String model = android.os.Build.MODEL;
		String product = android.os.Build.PRODUCT;
		String tags = android.os.Build.TAGS;
		String fingerPrint = android.os.Build.FINGERPRINT;

		boolean result = false;
		// The result is only ever set to true, never back to false. Model or product containing
		// sdk, tags containing test-keys, or tags lacking release-keys each flag an emulator. For
		// example, a device whose tags and fingerprint contain release-keys and not test-keys, and
		// whose model and product lack sdk, returns false.
		if (model.contains(MATCHER_SDK) || product.contains(MATCHER_SDK)) {
			result = true;
		} else if (tags.contains(MATCHER_TEST_KEY)) {
			result = true;
		} else if (!tags.contains(MATCHER_RELEASE_KEY)) {
			result = true;
		}

		// This check runs independently of the one above, so the fingerprint alone can make the
		// result true.
		if (fingerPrint.contains(MATCHER_TEST_KEY)) {
			result = true;
		} else if (!fingerPrint.contains(MATCHER_RELEASE_KEY)) {
			result = true;
		}

		return result;

	}

	/**
	 * 生成UUID
	 */
	public static String getUUID() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

	public static String getDeviceImei(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = null;
		if (telephonyManager != null)
			imei = telephonyManager.getDeviceId();
		return imei;
	}

	public static String getDeviceAndroidId(Context context) {
		String androidId = null;
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			DLog.e("common", e);
		}
		// A null or empty value becomes an empty string, so callers never see null here.
		if (TextUtils.isEmpty(androidId)) {
			androidId = "";
		}
		return androidId;
	}

	/**
	 * 获取蓝牙地址，失败时返回空字符串
	 */
	public static String getDeviceBlueToothAddress(Context context) {
		String btaddress = null;
		try {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			btaddress = bluetoothAdapter.getAddress();
		} catch (Exception e) {
			DLog.e("common", e);
		}
		if (TextUtils.isEmpty(btaddress)) {
			btaddress = "";
		}
		return btaddress;
	}

	/**
	 * 由Build各字段长度拼出的伪唯一ID
	 */
	public static String getPseudoUniqueID(Context context) {
		// Builds "35" plus thirteen digits, each a Build field's length mod 10; for example, a
		// BRAND of "google" contributes 6. The result is a 15-character string that is identical
		// on devices whose fields have equal lengths.
		String m_szLongID = new StringBuffer().append("35")
				.append(Build.BOARD.length() % 10)
				.append(Build.BRAND.length() % 10)
				.append(Build.CPU_ABI.length() % 10)
				.append(Build.DEVICE.length() % 10)
				.append(Build.DISPLAY.length() % 10)
				.append(Build.HOST.length() % 10).append(Build.ID.length() % 10)
				.append(Build.MANUFACTURER.length() % 10)
				.append(Build.MODEL.length() % 10)
				.append(Build.PRODUCT.length() % 10)
				.append(Build.TAGS.length() % 10).append(Build.TYPE.length() % 10)
				.append(Build.USER.length() % 10).toString();
		return m_szLongID;
	}

	/**
	 * 获取WLAN的MAC地址
	 */
	public static String getDeviceMACAddress(Context context) {
		// Starts empty and stays empty if the WifiManager lookup or call throws.
		String m_szAndroidMac = "";
		try {
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			m_szAndroidMac = wm.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			DLog.e("common", e);
		}
		return m_szAndroidMac;

	}

	/**
	 * 由多项设备信息生成的唯一ID
	 */
	public static String getDeviceUniqueId(Context context) {
		// 唯一ID
		String m_ID = new StringBuffer().append(getDeviceImei(context))
				.append(getPseudoUniqueID(context))
				.append(getDeviceAndroidId(context))
				.append(getDeviceBlueToothAddress(context))
				.append(getDeviceMACAddress(context)).toString();
		// 生成MD5
		String m_szUniqueID = StringUtil.MD5(m_ID);
		// The hashed input is the IMEI, pseudo ID, Android ID, Bluetooth address and MAC joined
		// with no separator; a null IMEI is appended by StringBuffer as the text null, and
		// changing this order changes the resulting ID.
		return m_szUniqueID;

	}

	/**
	 * 获取当前手机号码
	 */
	public static String getPhoneNumber(Context context) {
		// 取出当前手机号码
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String linenumber = telManager.getLine1Number();
		return linenumber;
	}

	/**
	 * 获取手机制造商信息
	 */
	public static String getManufacturerInfo() {
		return Build.MANUFACTURER;
	}

	/**
	 * 获取OS 版本
	 */
	public static String getOSVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	/*
	 * 检查系统版本：去掉版本号中的点后，一位数时大于2、多位数时主版本号加次版本号首位大于21返回true
	 */
	public static boolean isCheckSystemVersion() {
		boolean isValue = false;
		String systemVersion = android.os.Build.VERSION.RELEASE;
		// An empty release string leaves the result false.
		if (systemVersion == "" || systemVersion.length() == 0) {

		} else {
			// For example "4.4.2" becomes "442" and "44" > 21 returns true. "2.3.7" becomes "237"
			// and "23" also passes. "5" passes as 5 > 2. A major of two digits counts whole: "10"
			// and "12.1" give 100 and 120.
			String major = systemVersion.split("\\.")[0];
			systemVersion = systemVersion.replace(".", "");
			// In either branch, text that is not a number fails to parse and leaves version at 0,
			// so the result is false.
			if (systemVersion.length() == 1) {
				int version = 0;
				try {
					Integer in = Integer.valueOf(systemVersion);
					version = in.intValue();
				} catch (NumberFormatException e) {
				}
				if (version > 2) {
					isValue = true;
				}

			} else {
				String str = major.length() > 1 ? major + "0" : systemVersion.substring(0, 2);
				int version = 0;
				try {
					Integer in = Integer.valueOf(str);
					version = in.intValue();
				} catch (NumberFormatException e) {
				}
				if (version > 21) {
					isValue = true;
				}

			}
		}
		return isValue;
	}

	/** 获取UA */
	public static String getUA(Context context) {
		// Creates a throwaway WebView only to read its default user agent string, so it needs a
		// Context that can host a WebView.
		WebView webview = new WebView(context);
		webview.layout(0, 0, 0, 0);
		WebSettings settings = webview.getSettings();
		return settings.getUserAgentString();
	}

	/** 获取设备的可用内存大小 */
	public static long getAvailableMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mInfo);
		// availMem is in bytes, so this returns kilobytes; for example, 2147483648 bytes gives
		// 2097152.
		return mInfo.availMem/1024;
	}

	/** 获取设备的总内存大小 */
	public static String getTotalMemory() {
		String memInfoPath = "/proc/meminfo";// 系统内存信息文件
		String firstLine;
		String[] fields;
		long initial_memory = 0;

		try {
			FileReader fileReader = new FileReader(memInfoPath);
			BufferedReader reader = new BufferedReader(
					fileReader, 8192);
			firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小

			// The first line has the form "MemTotal: 3848212 kB", so splitting on whitespace puts
			// the kilobyte count in fields[1].
			fields = firstLine.split("\\s+");
			for (String num : fields) {
				// Logs each field using the first line itself as the tag.
				Log.i(firstLine, num + "\t");
			}
			initial_memory = Long.valueOf(fields[1]).longValue() * 1024;// 获得系统总内存，单位是KB，乘以1024转换为Byte
			reader.close();

		} catch (IOException e) {
		}
		// On an IOException initial_memory stays 0, so a formatted zero size is returned.
		return Formatter.formatFileSize(JZAppConfig.appContext,
				initial_memory);// Byte转换为KB或者MB，内存大小规格化

	}

	public static String getAvailMemory() {
		// Uses the static JZAppConfig.appContext rather than a parameter, and returns availMem
		// formatted for display, unlike getAvailableMemory, which returns raw kilobytes.
		ActivityManager am = (ActivityManager) JZAppConfig.appContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);

		return Formatter.formatFileSize(JZAppConfig.appContext, mi.availMem);// 将获取的内存大小规格化
	}


	/**
	 * 获取Mac地址
	 */
	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = null;
		if (wifi != null) {
			info = wifi.getConnectionInfo();
		}
		// Returns null when there is no WifiManager or no connection info.
		if (info != null) {
			return info.getMacAddress();
		} else {
			return null;
		}
	}

	/**
	 * 获取无线网名称
	 */
	public static String getWifiName(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = null;
		if (wifi != null) {
			info = wifi.getConnectionInfo();
		}
		// Same null fallbacks as getMacAddress; the SSID is returned as the platform gives it.
		if (info != null) {
			return info.getSSID();
		} else {
			return null;
		}
	}

	/**
	 * 获取lac,cid
	 */
	public static int[] getBaseStationInfo(Context context) {
		int[] baseStationInfo = null;
		try {
			TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			CellLocation cellLocation = mTelephonyManager.getCellLocation();
			if (cellLocation != null) {
				baseStationInfo = new int[2];
				// For GSM the pair is cid then lac; for CDMA it is base station id then network
				// id; any other location type leaves both entries 0.
				if ((cellLocation instanceof GsmCellLocation)) {
					GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
					baseStationInfo[0] = gsmCellLocation.getCid();
					baseStationInfo[1] = gsmCellLocation.getLac();
				} else if ((cellLocation instanceof CdmaCellLocation)) {
					CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
					baseStationInfo[0] = cdmaCellLocation.getBaseStationId();
					baseStationInfo[1] = cdmaCellLocation.getNetworkId();
				}
			}
		} catch (Exception e) {
			DLog.e("DeviceUtil", e.getMessage());
		}

		// Null when there is no cell location, or when the lookup throws, which is logged by its
		// message.
		return baseStationInfo;
	}


}
