/*
 * Generic page holder. A new Page starts at page 1 with 10 per page, zero total and null data.
 */
package com.oblalor.jianzhi.domain;

import java.util.List;

public class Page<T> {
	public static final String ASC = "asc";
	public static final String DES = "des";
	public int from;
	public int to;
	public int currentPage = 1;
	public int perPage = 10;
	public int lastPage = 0;
	public int total = 0;
	public List<T> data;
}
