/*
 * Lazily creates one helper backed by KCFileCache that stores the main index as a string and reads
 * it back as a MainIndexData parsed by Gson. getInstance returns null until JZApplication.instance
 * is set.
 */
package com.oblalor.jianzhi.utils;

import android.content.Context;

import com.oblalor.framework.cache.KCFileCache;
import com.oblalor.jianzhi.JZApplication;
import com.oblalor.jianzhi.domain.MainIndexData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;

public class CacheUtil {

	private KCFileCache fileCache;
	private static CacheUtil instance;

	public static CacheUtil getInstance() {
		if (instance == null) {
			if (JZApplication.instance != null) {
				instance = new CacheUtil(JZApplication.instance);
			}
		}
		return instance;
	}

	private CacheUtil(Context context) {
		// The name is joined to the cache directory path with no separator, so "/data/x/cache"
		// becomes "/data/x/cacheDouMiCache".
		fileCache = new KCFileCache(new File(context.getCacheDir()
				+ "DouMiCache"));
	}

	public static final String MainIndexCacheName = "mainIndex";

	public MainIndexData readMainIndexData(String cacheName) {
		// Returns null when the entry is missing or when reading or parsing throws; the reader is
		// closed in finally either way.
		MainIndexData mainIndex = null;
		try {
			if (fileCache.exist(cacheName)) {
				InputStream inputStream = fileCache.getInputStream(cacheName);
				DLog.d(CacheUtil.class.getSimpleName(), inputStream.toString());
				Gson gson = new Gson();
				Type type = new TypeToken<MainIndexData>() {
				}.getType();
				Reader reader = new InputStreamReader(inputStream);
				try {
					mainIndex = gson.fromJson(reader, type);
				} finally {
					reader.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mainIndex;
	}

	public void saveMainIndexData(String cacheName, String mainData) {
		// The string is stored as given, and readMainIndexData only gets a result if it is JSON
		// matching MainIndexData.
		fileCache.putString(cacheName, mainData);
	}

}
