/*
 * Area record holding a nested list of Street entries with matching fields.
 */
package com.oblalor.jianzhi.domain;

import java.util.List;

public class District {
	public int id;
	public int type;
	public int script_index;
	public String url;
	public String name;
	public String location;
	public int parent_id;
	public List<Street> streets;
}
