/*
 * City state and lookups: synchronous getters and setters for the current and located city, plus
 * asynchronous server fetches that answer through listener pairs. The no-argument getLocationCity
 * returns stored state, while the latlng overload resolves a city from coordinates.
 */
package com.oblalor.jianzhi.service;

import com.oblalor.framework.net.volley.Response;
import com.oblalor.jianzhi.domain.City;
import com.oblalor.jianzhi.domain.District;

import java.util.List;

public interface CityService extends BaseService {
	/** 获取当前城市 **/
	public City getCurrentCity();
	/** 切换当前城市 **/
	public void updateSelectedCity(City city);
	
	/** 获取定位城市 **/
	public City getLocationCity();
	/** 更新定位城市 **/
	public void updateLocationCity(City city);
	
	
	/**获取所有城市列表**/
	public void getCities(Response.Listener<List<City>> listener,
			Response.ErrorListener errorListener);
	/** 
	 * 根据经纬度，获取定位城市
	 **/
	public void getLocationCity(String latlng,Response.Listener<City> listener,
			Response.ErrorListener errorListener);

	public void getDistricts(int cityId, Response.Listener<List<District> > listener,
			Response.ErrorListener errorListener);
}
