package com.oblalor.jianzhi.utils.imageload;

import android.text.TextUtils;
import android.widget.ImageView;

import com.oblalor.jianzhi.JZAppConfig;
import com.oblalor.jianzhi.utils.FileUtil;
import com.oblalor.jianzhi.utils.StringUtil;

public class ImageLoadTask {
	/**
	 * The key to store the ImageLoadTask which indicate at the ImageManager
	 * 
	 * @see ImageManager#lazyLoad(ImageLoadTask, android.widget.ImageView,
	 *      Object, Object)
	 */
	public static final int TAG_ID = 0xff000000;
	/** The custom tag */
	public Object tag;
	/** The url address of image */
	public String imageUrl;
	/**
	 * The width of bitmap need to be scaled
	 * 
	 * @see ImageManager#asyncLoad(ImageLoadTask)
	 */
	public int requestWidth = JZAppConfig.screenWidth;
	/**
	 * The height of bitmap need to be scaled
	 * 
	 * @see ImageManager#asyncLoad(ImageLoadTask)
	 */
	public int requestHeight = JZAppConfig.screenHeight;
	/** true to store the bitmap into memory cache */
	public boolean memoryCacheable = true;
	/**
	 * true to force to download new image no matter what. false to use current
	 * local file and the cache in memory. It's faster
	 */
	public boolean forcedDownload = false;
	/** the directory name to store images under cache directory of this app */
	public String saveDirName = "postImage";
	private String mFilePath;
	public void setFilePath(String path) {
		mFilePath = path;
	}
	/**
	 * Listener to indicate whether the image was successful loaded from local or from server
	 */
	public ImageLoadListener listener;
	public String getFilePath() {
		if (mFilePath == null) {
			String name = TextUtils.isEmpty(imageUrl) ? (tag == null ? String
					.valueOf(System.currentTimeMillis()) : tag.toString())
					: StringUtil.MD5(imageUrl);
			mFilePath = FileUtil.getCacheFile(saveDirName, name)
					.getAbsolutePath();
		}
		return mFilePath;
	}
	/**the view bound by lazyLoad*/
	protected ImageView imageView;
	
	protected boolean isValid() {
		return imageView == null ? true : equals(imageView.getTag(TAG_ID));
	}
	public String getCacheKey() {
		return (imageUrl == null ? getFilePath() : imageUrl) + "|"
				+ requestWidth + "|" + requestHeight;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof ImageLoadTask) {
			ImageLoadTask loader = (ImageLoadTask) o;
			result = ((imageUrl != null && imageUrl.equals(loader.imageUrl)) || imageUrl == loader.imageUrl)
					&& ((tag != null && tag.equals(loader.tag)) || tag == loader.tag);
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		int hash = 17;
		if (imageUrl != null) {
			hash = 37 * hash + imageUrl.hashCode();
		}
		if (tag != null) {
			hash = 37 * hash + tag.hashCode();
		}
		return hash;
	}
	
	@Override
	public String toString() {
		return "requestWidth: " + requestWidth + ", requestHeight: "
				+ requestHeight + ", tag: " + tag + ", imageUrl: " + imageUrl
				+ ", localPath: " + getFilePath();
	}
}
