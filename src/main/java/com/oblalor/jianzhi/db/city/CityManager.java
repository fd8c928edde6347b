/*
 * Persists a single City in a private SharedPreferences file and rebuilds it on request. A
 * synchronized, lazily built singleton opens the file once. save writes each stored field under
 * its own key, and getCity reads those keys back into a new City, so the key names and value types
 * must match in both methods. Each save overwrites the last one.
 */
package com.oblalor.jianzhi.db.city;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblalor.jianzhi.JZAppConfig;
import com.oblalor.jianzhi.domain.City;

public class CityManager {

	private static CityManager mCityManager;

	public static String mSelectCity = "selectedCity";

	public static String mLocationCity = "locationCity";

	private SharedPreferences mSharedPreferences;

	/**
	 * The first call needs JZAppConfig.appContext to be set, because the constructor calls
	 * getSharedPreferences on it.
	 */
	public synchronized static CityManager getInstance() {
		if (mCityManager == null) {
			mCityManager = new CityManager(JZAppConfig.appContext);
		}
		return mCityManager;
	}

	private CityManager(Context context) {
		mSharedPreferences = context.getSharedPreferences(mSelectCity,
				Context.MODE_PRIVATE);
	}

	public void save(City city) {

		SharedPreferences.Editor editor = mSharedPreferences.edit();

		editor.putInt("id", city.id);
		editor.putInt("type", city.type);
		editor.putInt("city_code", city.city_code);
		editor.putInt("standard_code", city.standard_code);
		editor.putInt("script_index", city.script_index);
		editor.putInt("parent_id", city.parent_id);

		editor.putString("name", city.name);
		editor.putString("domain", city.domain);
		editor.putString("database", city.database);
		editor.putString("pinyin", city.pinyin);

		// Narrowed to float, so coordinates come back with float precision only.
		editor.putFloat("latitude", (float) city.latitude);
		editor.putFloat("longitude", (float) city.longitude);

		editor.commit();
	}

	public City getCity() {
		City city = new City();
		// With nothing saved, numbers default to 0 and strings to empty, so a City is always
		// returned.
		city.id = mSharedPreferences.getInt("id", 0);
		city.type = mSharedPreferences.getInt("type", 0);
		city.city_code = mSharedPreferences.getInt("city_code", 0);
		city.standard_code = mSharedPreferences.getInt("standard_code", 0);
		city.script_index = mSharedPreferences.getInt("script_index", 0);
		city.parent_id = mSharedPreferences.getInt("parent_id", 0);
		city.name = mSharedPreferences.getString("name", "");
		city.domain = mSharedPreferences.getString("domain", "");
		city.database = mSharedPreferences.getString("database", "");
		city.pinyin = mSharedPreferences.getString("pinyin", "");
		city.latitude = mSharedPreferences.getFloat("latitude", 0f);
		city.longitude = mSharedPreferences.getFloat("longitude", 0f);
		return city;
	}
}
