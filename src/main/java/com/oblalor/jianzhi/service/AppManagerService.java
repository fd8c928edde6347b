/*
 * Asynchronous version-update check that delivers an UpdateInfo or an error through its listener
 * pair.
 */
package com.oblalor.jianzhi.service;

import com.oblalor.framework.net.volley.Response;
import com.oblalor.jianzhi.domain.UpdateInfo;

public interface AppManagerService extends BaseService {
	public  void checkVersionUpdate(String version, Response.Listener<UpdateInfo> listener,
			Response.ErrorListener errorListener);
}
