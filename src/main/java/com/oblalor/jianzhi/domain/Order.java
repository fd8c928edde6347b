/*
 * Plain id and name pair, listed in Filter's order field.
 */
package com.oblalor.jianzhi.domain;

public class Order {
	public int id;
	public String name;
}
