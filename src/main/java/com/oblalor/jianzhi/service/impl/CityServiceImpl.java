/*
 * Caches the app's current and located city in static fields and fetches city data from the
 * server. The current city is loaded lazily from CityManager and written back on explicit
 * selection. The located city is kept only in memory and fills the current city when none is set
 * or its id is 0. The three network calls send GETs through BaseServiceImpl, parse the string body
 * with Gson and pass typed results to the listener, turning a JsonSyntaxException into a
 * ParseError on the error listener.
 */
package com.oblalor.jianzhi.service.impl;

import android.net.Uri;

import com.oblalor.framework.net.volley.ParseError;
import com.oblalor.framework.net.volley.Response;
import com.oblalor.framework.net.volley.VolleyError;
import com.oblalor.jianzhi.config.JZUrlConfig;
import com.oblalor.jianzhi.db.city.CityManager;
import com.oblalor.jianzhi.domain.City;
import com.oblalor.jianzhi.domain.District;
import com.oblalor.jianzhi.service.CityService;
import com.oblalor.jianzhi.utils.DLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 城市业务实现类
 *
 */
public class CityServiceImpl extends BaseServiceImpl implements CityService {
	
	private CityServiceImpl() {
	}
	private static CityServiceImpl cityServiceImpl;
	/**
	 * Lazy singleton; every call takes the class lock, even after creation.
	 */
	public static CityServiceImpl getInstance(){
		synchronized (CityServiceImpl.class) {
			if (cityServiceImpl == null) {
				cityServiceImpl = new CityServiceImpl();
			}
			return cityServiceImpl;
		}

	}
	private static City mCurrentCity;

	private static City mLocationCity;
	@SuppressWarnings("unused")
	private static final String TAG = CityServiceImpl.class
			.getSimpleName();

	/** 获取当前城市 **/
	@Override
	public City getCurrentCity(){
		// CityManager is asked only while the cache is null; if it returns null too, the next call
		// asks again.
		if(mCurrentCity == null){
			mCurrentCity = CityManager.getInstance().getCity();
		} 
		return mCurrentCity;
	}
	/** 获取定位城市 **/
	@Override
	public City getLocationCity(){
		return mLocationCity;
	}
	/** 更新定位城市 **/
	@Override
	public void updateLocationCity(City city){
		mLocationCity = city;
		// Id 0 counts as no real selection. With current id 0 and a located city of id 5, both
		// fields end up holding the same City object, and this replacement is not saved to
		// CityManager.
		if(mCurrentCity == null || mCurrentCity.id == 0){
			mCurrentCity = mLocationCity;
		}
	}
	/** 更新选中城市 **/
	@Override
	public void updateSelectedCity(City city){
		// Selection, unlike location, is written through to CityManager, so a later null cache
		// reloads it.
		mCurrentCity = city;
		CityManager.getInstance().save(mCurrentCity);
	}
	
	
	@Override
	public void getCities(final Response.Listener<List<City>> listener,
			final Response.ErrorListener errorListener) {
		String url = JZUrlConfig.httpUrl+"/api/v1/client/citys";
		Uri.Builder builder = Uri.parse(url).buildUpon();
		// The cast selects the Map-parameter overload; no query parameters are sent and caching
		// stays off.
		requestByGet(builder.toString(),(Map<String, String>)null, new Response.Listener<String>() {
			@Override
			public void onResponse(String url, String response) {
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<List<City>>(){}.getType();
					List<City> cities = gson.fromJson(response, type);
					/*
					 * 网络获取的城市列表  清除掉 选中城市   和  定位城市 的标记
					 */
					for (City city : cities) {
						city.is_location_city = false;
						city.is_selected_city = false;
					}
					listener.onResponse(url, cities);
				} catch (JsonSyntaxException e) {
					// Only malformed JSON maps to ParseError; the Gson exception is not attached.
					ParseError error = new ParseError();
					errorListener.onErrorResponse(url, error);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(String url, VolleyError error) {
				// getCities and getLocationCity call errorListener without a null check, so
				// callers must supply one; getDistricts accepts null.
				errorListener.onErrorResponse(url, error);
				DLog.d(TAG, error.toString());
			}
		});
	}

	@Override
	public void getLocationCity(String latlng,final Response.Listener<City> listener,
			final Response.ErrorListener errorListener) {
		// latlng becomes a raw path segment, e.g. "1.5,2.5" gives .../latlng/1.5,2.5; nothing here
		// encodes it.
		String url = JZUrlConfig.httpUrl+"/api/v1/client/latlng/"+latlng;
		Uri.Builder builder = Uri.parse(url).buildUpon();
		requestByGet(builder.toString(), (Map<String, String>)null,new Response.Listener<String>() {
			@Override
			public void onResponse(String url, String response) {
				try {
					Gson gson = new Gson();
					City city = gson.fromJson(response, City.class);
					listener.onResponse(url, city);
				} catch (JsonSyntaxException e) {
					ParseError error = new ParseError();
					errorListener.onErrorResponse(url, error);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(String url, VolleyError error) {
				errorListener.onErrorResponse(url, error);
				DLog.d(TAG, error.toString());
			}
		});
	}

	@Override
	public void getDistricts(int cityId, final Response.Listener<List<District>> listener,
			 final Response.ErrorListener errorListener) {
		String url = JZUrlConfig.httpUrl+"/api/v1/client/districts/"+cityId;
		Uri.Builder builder = Uri.parse(url).buildUpon();
		// Unlike the other two calls, shouldCache is true, so repeat lookups for one cityId may be
		// served from the queue cache.
		requestByGet(builder.toString(),null, true,new Response.Listener<String>() {
			@Override
			public void onResponse(String url, String response) {
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<List<District>>(){}.getType();
					List<District> districts = gson.fromJson(response, type);
					listener.onResponse(url, districts);
				} catch (JsonSyntaxException e) {
					ParseError error = new ParseError();
					// errorListener may be null on both failure paths, but listener is called
					// without a check.
					if (errorListener != null) {
						errorListener.onErrorResponse(url, error);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(String url, VolleyError error) {
				if (errorListener != null) {
					errorListener.onErrorResponse(url, error);
				}
				DLog.d(TAG, error.toString());
			}
		});
	}

}
