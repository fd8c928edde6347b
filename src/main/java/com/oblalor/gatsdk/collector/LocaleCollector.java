/*
 * Holds the locale for reports: the JVM default until init() reads the app's configuration.
 */
package com.oblalor.gatsdk.collector;

import android.app.Application;

import java.util.Locale;

public class LocaleCollector {
	private static Locale mLocale = Locale.getDefault();

	public static void init(Application application) {
		mLocale = application.getResources().getConfiguration().locale;
	}

	// e.g. "zh_CN"
	public static String getLanguageAndCountry() {
		// The country can be empty, giving e.g. "en_".
		return mLocale.getLanguage() + "_" + mLocale.getCountry();
	}
}
