package com.oblalor.gatsdk.collector;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkCollector {
	/**
	 * WIFI or MOBILE for a connected network of that kind, NONE when nothing is connected, UNKNOWN
	 * for any other kind or when the state cannot be read (no ACCESS_NETWORK_STATE permission).
	 */
	public static String getNetworkType(Context c) {
		// A SecurityException, thrown when ACCESS_NETWORK_STATE is missing, is a RuntimeException,
		// so it falls through to UNKNOWN.
		try {
			NetworkInfo ni = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// A network that is only connecting also counts as NONE.
			if (ni == null || !ni.isConnected()) {
				return "NONE";
			} else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
				return "WIFI";
			} else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
				return "MOBILE";
			}
		} catch (RuntimeException e) {
		}
		return "UNKNOWN";
	}
}
