/*
 * Asynchronous fetch of list filter options, delivered as one Filter through a listener pair.
 */
package com.oblalor.jianzhi.service;

import com.oblalor.framework.net.volley.Response;
import com.oblalor.jianzhi.domain.Filter;

public interface FilterService extends BaseService {
	public void getFilters(Response.Listener<Filter> listener, Response.ErrorListener errorListener);
}
