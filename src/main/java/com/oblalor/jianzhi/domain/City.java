/*
 * Serializable city record. CityManager stores every field except is_location_city and
 * is_selected_city, which read back as false from getCity.
 */
package com.oblalor.jianzhi.domain;

import java.io.Serializable;

public class City implements Serializable {
	public int id;
	public int type;
	public boolean is_location_city;
	public boolean is_selected_city;
	public int city_code;
	public int standard_code;
	public int script_index;
	public int parent_id;
	public String name;
	public String domain;
	public String database;
	public String pinyin;
	public double latitude;
	public double longitude;

}
