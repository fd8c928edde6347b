/*
 * Street record; District and Filter both hold lists of these.
 */
package com.oblalor.jianzhi.domain;

public class Street {
	public int id;
	public int type;
	public int script_index;
	public String url;
	public String name;
	public String location;
	public int parent_id;
}
