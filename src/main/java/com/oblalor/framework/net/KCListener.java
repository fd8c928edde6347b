/*
 * Callback interfaces for the request managers: plain results, image loads with a notice before
 * fetching, and file-path results. Each callback receives the request URL.
 */
package com.oblalor.framework.net;

public class KCListener {

    public static interface Listener<T> {

	public void onRequestError(String url, KCError error);

	public void onDataReturned(String url, T response);

    }

    public static interface ImageListener<T> {

	public void onPrepare(String url);

	public void onRequestError(String url, KCError error);

	public void onDataReturned(String url, T response);

    }

    public static interface FileListener<T> {
	public void onFilePathError(String url, KCError error);

	public void onFilePathReturned(String url, T response);

    }
}
