package com.oblalor.framework.uridispatcher;

import com.oblalor.framework.net.uri.KCNameValuePair;

import java.util.List;

public interface IUriAction
{
	/**
	 * accept is asked about a host and path. invokeAction receives the query as name/value
	 * pairs.
	 */
	public void invokeAction(List<KCNameValuePair> aQueryDict);
	public boolean accept(String aHost, String aPath);
}
