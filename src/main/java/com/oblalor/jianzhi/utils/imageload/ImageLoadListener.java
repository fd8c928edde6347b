package com.oblalor.jianzhi.utils.imageload;

import android.graphics.Bitmap;

public interface ImageLoadListener {
	/**
	 * Called when image was successful loaded from cache or was downloaded from server.<br />
	 * <b>Warning:</b> this method may not be executed on UI thread
	 * 
	 * @param bitmap the loaded bitmap
	 * @param task the task which was indicated at
	 * {@link ImageManager#asyncLoad(ImageLoadTask)}
	 */
	public void onSuccess(Bitmap bitmap, ImageLoadTask task);
	/**
	 * Called when an error occurred while downloading a image
	 * <b>Warning:</b> this method is not executed on UI thread
	 */
	public void onError();
}
