/*
 * Option entry with an id, key, name and a boolean show flag.
 */
package com.oblalor.jianzhi.domain;

public class More {
	public int id;
	public String key;
	public String name;
	public boolean show;
}
