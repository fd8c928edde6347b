/*
 * Job type entry with an id, name, title and count.
 */
package com.oblalor.jianzhi.domain;

public class JobType {
	public int id;
	public String name;
	public String title;
	public int count;
}
