/*
 * Groups the filter option lists and a City into one holder.
 */
package com.oblalor.jianzhi.domain;

import java.util.List;

public class Filter {
	public List<JobType> job_type;
	public City cityInfo;
	public List<Order> order;
	public List<More> more;
	public List<District> district;
	public List<Street> streets;
}
