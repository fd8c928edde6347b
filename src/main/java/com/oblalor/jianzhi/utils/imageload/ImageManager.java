package com.oblalor.jianzhi.utils.imageload;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.oblalor.jianzhi.http.network.Request;
import com.oblalor.jianzhi.http.network.RequestRunner;
import com.oblalor.jianzhi.http.network.Response;
import com.oblalor.jianzhi.http.network.ResponseListener;
import com.oblalor.jianzhi.utils.DLog;
import com.oblalor.jianzhi.utils.ImageUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ImageManager {
	private static final int NETWORK_MAX_REQUEST = 4;
	private static final int THREAD_TIMEOUT = 10000;
	private static final String TAG = "ImageManager";
	private static ImageManager sInstance;
	private HashMap<String, SoftReference<Bitmap>> mSoftCache = new HashMap<String, SoftReference<Bitmap>>();
	private ArrayList<ImageLoadTask> mNetworkQueue = new ArrayList<ImageLoadTask>();
	private boolean mNetworkThreadRunning;
	private ReentrantReadWriteLock mCacheReadWriteLock = new ReentrantReadWriteLock();

	public static synchronized ImageManager getInstance() {
		if (null == sInstance) {
			sInstance = new ImageManager();
		}
		return sInstance;
	}

	private ImageManager() {

	}

	/**
	 * 加载图片并绑定到imageview
	 * 
	 * @param task
	 *            图片加载请求
	 * @param imageView
	 *            显示图片的imageview
	 * @param loadingImageRes
	 *            正在加载时显示的图片
	 * @param failedImageRes
	 *            加载失败时显示的图片
	 */
	public void lazyLoad(final ImageLoadTask task, final ImageView imageView,
			Object loadingImageRes, final Object failedImageRes) {
		if (task == null || imageView == null)
			return;
		if( task.imageUrl != null && !task.imageUrl.startsWith("http://") && !task.imageUrl.startsWith("https://")){
			task.imageUrl = "http://"+task.imageUrl;
		}
		imageView.setTag(ImageLoadTask.TAG_ID, task);
		task.imageView = imageView;
		Bitmap loadedBitmap = loadFromCache(task);
		if (loadedBitmap != null) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageBitmap(loadedBitmap);
			if (!task.forcedDownload) {
				return;
			}
		}
		// 显示给默认图片
		if (loadingImageRes != null) {
			imageView.setVisibility(View.VISIBLE);
			bindImage(imageView, loadingImageRes);
		}
		task.listener = new ImageLoadListener() {
			@Override
			public void onSuccess(final Bitmap bitmap, ImageLoadTask loadTask) {
				((Activity) (imageView.getContext()))
						.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (task.isValid()) {
									imageView.setVisibility(View.VISIBLE);
									imageView.setImageBitmap(bitmap);
								}
							}
						});
			}

			@Override
			public void onError() {
				if (failedImageRes != null) {
					((Activity) (imageView.getContext()))
							.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (task.isValid()) {
										imageView.setVisibility(View.VISIBLE);
										bindImage(imageView, failedImageRes);
									}
								}
							});
				}
			}
		};
		offer(task);
	}

	/**
	 * Load image from cache, you need to identical options with this task
	 * {@link ImageLoadTask#equals(Object)}
	 * 
	 * @param task
	 * @return loaded bitmap or null if there is not bitmap in cache
	 */
	public Bitmap loadFromCache(ImageLoadTask task) {
		if (task.memoryCacheable) {
			mCacheReadWriteLock.readLock().lock();
			try {
				SoftReference<Bitmap> ref = mSoftCache.get(task.getCacheKey());
				if (null != ref && null != ref.get()) {
					return ref.get();
				}
			} finally {
				mCacheReadWriteLock.readLock().unlock();
			}
		}
		return null;
	}

	/**
	 * Load image from local file, the image will be put into memory cache
	 * 
	 * @see ImageManager#loadFromCache(ImageLoadTask)
	 */
	public Bitmap loadFromFile(ImageLoadTask task) {
		Bitmap bitmap = null;
		if (task == null || task.getFilePath() == null) {
			DLog.e(TAG, "task and it's filePath can not be null: " + task);
		} else {
			bitmap = ImageUtil.decodeSampledBitmapFromResource(
					task.getFilePath(), task.requestWidth, task.requestHeight);
			if (bitmap != null && task.memoryCacheable) {
				mCacheReadWriteLock.writeLock().lock();
				try {
					mSoftCache.put(task.getCacheKey(), new SoftReference<Bitmap>(
							bitmap));
				} finally {
					mCacheReadWriteLock.writeLock().unlock();
				}
			}
		}
		return bitmap;
	}

	/**
	 * load image from memory cache first. if there is not image in cache, then
	 * load it from local file under cache directory
	 * 
	 * @param task
	 * @return
	 */
	public Bitmap loadFromCacheOrFile(ImageLoadTask task) {
		Bitmap bitmap = null;
		if (!task.forcedDownload) {
			bitmap = loadFromCache(task);
			if (bitmap != null) {
				return bitmap;
			}
		}
		bitmap = loadFromFile(task);
		return bitmap;
	}

	/**
	 * load an image and notify with onSuccess(Bitmap bitmap) of ImageLoadListener <b>Note:</b>
	 * you need to set a non-null listener of this task
	 * 
	 * @param task
	 * @see ImageManager#lazyLoad(ImageLoadTask, ImageView, Object, Object)
	 */
	public void asyncLoad(ImageLoadTask task) {
		Bitmap bitmap = loadFromCache(task);
		if (bitmap != null && task.listener != null) {
			task.listener.onSuccess(bitmap, task);
		} else {
			offer(task);
		}
	}
		
	private synchronized void offer(ImageLoadTask task) {
		if( task.imageUrl != null && !task.imageUrl.startsWith("http://") && !task.imageUrl.startsWith("https://")){
			task.imageUrl = "http://"+task.imageUrl;
		}
		mNetworkQueue.add(0, task);
		if (mNetworkThreadRunning) {
			notifyAll();
		} else {
			mNetworkThreadRunning = true;
			new NetworkThread().start();
		}
	}

	private void cleanSoftCache() {
		mCacheReadWriteLock.writeLock().lock();
		try {
			Iterator<Map.Entry<String, SoftReference<Bitmap>>> ite = mSoftCache
					.entrySet().iterator();
			while (ite.hasNext()) {
				Map.Entry<String, SoftReference<Bitmap>> entry = ite.next();
				if (entry.getValue().get() == null)
					ite.remove();
			}
		} finally {
			mCacheReadWriteLock.writeLock().unlock();
		}
	}
	private void bindImage(ImageView view, Object image) {
		if (view != null && image != null) {
			if (image instanceof Integer) {
				int id = (Integer) image;
				if (id > 0) {
					view.setImageResource(id);
				}
			} else if (image instanceof Bitmap) {
				view.setImageBitmap((Bitmap) image);
			}
		}
	}
	private class NetworkThread extends Thread {

		private ArrayList<ImageLoadTask> inProcess = new ArrayList<ImageLoadTask>(
				NETWORK_MAX_REQUEST - 1);

		public NetworkThread() {
			super("NetworkThread");
		}

		@Override
		public void run() {
			while (mNetworkThreadRunning) {
				try {
					ImageLoadTask next = null;
					synchronized (ImageManager.this) {
						if (mNetworkQueue.size() == 0) {
							ImageManager.this.wait(THREAD_TIMEOUT);
						}
						if (mNetworkQueue.size() == 0) {
							mNetworkThreadRunning = false;
							break;
						}
						next = mNetworkQueue.remove(0);
					}
					sleep(20);
					final ImageLoadTask task = next;
					if (task.isValid()) {
						if (task.imageUrl == null && task.getFilePath() == null) {
							DLog.e(TAG,
									"imageUrl or getFilePath() can not be null: "
											+ task);
							continue;
						}
						if (task.listener != null && !task.forcedDownload) {
							Bitmap bitmap = loadFromCacheOrFile(task);
							if (bitmap != null) {
								task.listener.onSuccess(bitmap, task);
								continue;
							}
						}
						synchronized (this) {
							while (inProcess.size() >= NETWORK_MAX_REQUEST
									|| inProcess.contains(task)) {
								if (inProcess.contains(task)) {
									DLog.d(TAG, "task already in process: " + task);
								}
								this.wait();
							}
						}
						if (task.listener != null && !task.forcedDownload) {
							Bitmap bitmap = loadFromCacheOrFile(task);
							if (bitmap != null) {
								task.listener.onSuccess(bitmap, task);
								continue;
							}
						}
						synchronized (this) {
							inProcess.add(task);
						}
						DLog.d(TAG, "download image: " + task.toString()
								+ ", inprocess size" + inProcess.size());
						Request request = new Request();
						request.setUrl(task.imageUrl);
						request.setResponseSavePath(task.getFilePath());
						request.setResponseListener(new ResponseListener() {
							
							@Override
							public void onHttpProgress(boolean isUpload, long totalByte,
									long currentByte) {
								//nothing
							}
							
							@Override
							public void onHttpComplete(Request request,
									Response response) {
								boolean error = true;
								if (task.listener != null) {
									if (response.isSuccessful()) {
										DLog.d(TAG, "download successfully: "
												+ task.toString());
										Bitmap bitmap = loadFromCacheOrFile(task);
										if (bitmap != null) {
											task.listener.onSuccess(bitmap,
													task);
											error = false;
										} else {
											DLog.e(TAG,
													"unable to load image from local: "
															+ task);
										}
									} else {
										DLog.e(TAG,
												"unable to download image: "
														+ task);
									}
									if (error) {
										task.listener.onError();
									}
								}
								synchronized (NetworkThread.this) {
									inProcess.remove(task);
									NetworkThread.this.notifyAll();
								}
							}
						} );
						RequestRunner.getInstance().queueRequest(request);
					}
				} catch (InterruptedException e) {
				}
			}
			cleanSoftCache();
		}

	}
}
