/*
 * Singleton that loads bitmaps through a shared request queue and a KCImageCache, reporting to
 * listeners stored by URL. Each getKCBitmap or preLoadBitmap call builds a new ImageLoader over
 * the same cache and records the loader and listener by URL. A successful response removes those
 * entries, so cancelRequest reaches only loaders still pending. The static stop shuts the queue,
 * clears the memory cache, detaches it from the pool and drops the singleton, so the next
 * getKCImageMgr builds a fresh one.
 */
package com.oblalor.framework.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.oblalor.framework.cache.KCCachePool;
import com.oblalor.framework.cache.KCImageCache;
import com.oblalor.framework.net.volley.RequestQueue;
import com.oblalor.framework.net.volley.VolleyError;
import com.oblalor.framework.net.volley.toolbox.ImageLoader;
import com.oblalor.framework.net.volley.toolbox.Volley;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KCImageMgr {
    /**
     * Static so that the static onPause and stop can reach it.
     */
    private static RequestQueue mQueue = null;
    private KCImageCache mImageCache = null;
    private KCCachePool mCachePool = null;
    private static KCImageMgr mKCImageMgr = null;

    private Map<String, KCListener.ImageListener<Bitmap>> mImageListener = null;
    private Map<String, KCListener.FileListener<String>> mFilePathListener = null;

    private Map<String, ImageLoader> mRequestMap = null;
    private Map<String, String> headerMap = null;

    @SuppressWarnings("deprecation")
    private KCImageMgr(Context aContext, KCCachePool aCachePool) {
        mQueue = Volley.newRequestQueue(aContext);

        mImageListener = new ConcurrentHashMap<String, KCListener.ImageListener<Bitmap>>();
        mFilePathListener = new ConcurrentHashMap<String, KCListener.FileListener<String>>();

        // The size argument is 5*1024*1024 = 5,242,880 bytes. The folder path appends Cache
        // directly to the cache directory with no separator, so it sits beside the cache directory
        // rather than inside it.
        mImageCache = new KCImageCache(100, 5 * 1024 * 1024, new File(aContext.getCacheDir() + "Cache"));

        if (aCachePool != null) {
            mCachePool = aCachePool;
            mCachePool.add(mImageCache);
        }

        mRequestMap = new ConcurrentHashMap<String, ImageLoader>();
    }

    /**
     * Context and pool are used only on the first call. Later calls return the existing instance
     * and ignore both arguments.
     */
    public static KCImageMgr getKCImageMgr(Context aContext, KCCachePool aCachePool) {
        if (mKCImageMgr == null) {
            mKCImageMgr = new KCImageMgr(aContext, aCachePool);
        }

        return mKCImageMgr;
    }

    public Bitmap getBitmapFromCache(String key) {

        return mImageCache.getBitmap(key);

    }

    public void setHeaders(Map<String, String> head) {
        headerMap = head;
    }

    public void getKCBitmap(String url, final KCListener.ImageListener<Bitmap> listener, int maxWidth, int maxHeight) {

        if (TextUtils.isEmpty(url)) {
            // An empty URL fails at once with a null error and starts no request, so the listener
            // must be non-null here.
            listener.onRequestError(url,null);
        } else {
            if (mImageListener != null) {
                // A second request for the same URL replaces the listener stored for it.
                mImageListener.put(url, listener);

            }

            ImageLoader imageLoader = new ImageLoader(mQueue, new ImageLoader.ImageCache() {

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    mImageCache.putBitmap(url, bitmap);
                }

                @Override
                public Bitmap getBitmap(String url) {
                    Bitmap bm = null;
                    if (mImageCache != null && url != null) {
                        bm = mImageCache.getBitmap(url);
                    }

                    // On a miss, onPrepare is called on the listener stored under the key passed
                    // in, before the network fetch.
                    if (bm == null) {
                        mImageListener.get(url).onPrepare(url);
                    }

                    return bm;
                }

            });
            ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(String requestUrl, VolleyError error) {
                    if (listener != null) {
                        // Errors are reported with an empty KCError, and the listener and loader
                        // entries stay in the maps.
                        listener.onRequestError(requestUrl, new KCError());
                    }
                }

                @Override
                public void onResponse(String requestUrl, ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (listener != null) {
                        listener.onDataReturned(requestUrl, response.getBitmap());
                    }
                    mImageListener.remove(requestUrl);
                    mRequestMap.remove(requestUrl);
                }
            };
            // Headers from setHeaders apply to every load started after they are set; the value is
            // null if setHeaders was never called.
            imageLoader.setHeaders(headerMap);
            imageLoader.get(url, imageListener, maxWidth, maxHeight);

            mRequestMap.put(url, imageLoader);
        }

    }

    /**
     * Uses the caller's queue instead of the shared one and never calls onPrepare. A failure comes
     * through onFilePathReturned with an empty string, not through onFilePathError.
     */
    public void preLoadBitmap(RequestQueue queue, String url, final KCListener.FileListener<String> listener, int maxWidth, int maxHeight) {

        mFilePathListener.put(url, listener);

        ImageLoader imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mImageCache.putBitmap(url, bitmap);
            }

            @Override
            public Bitmap getBitmap(String url) {
                return mImageCache.getBitmap(url);
            }

        });
        ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(String url, VolleyError error) {
                if (listener != null) {
                    listener.onFilePathReturned(url, "");
                }
            }

            @Override
            public void onResponse(String requestUrl, ImageLoader.ImageContainer response, boolean isImmediate) {
                if (listener != null) {
                    // the image is in the cache now, under its url (getBitmapFromCache)
                    listener.onFilePathReturned(requestUrl, requestUrl);
                }
                mFilePathListener.remove(requestUrl);
                mRequestMap.remove(requestUrl);
            }
        };

        imageLoader.get(url, imageListener, maxWidth, maxHeight);
        mRequestMap.put(url, imageLoader);
    }

    /**
     * Loaders whose response has already arrived were removed from the map, so only pending ones
     * can be cancelled.
     */
    public void cancelRequest(String url) {

        ImageLoader imageLoader = mRequestMap.get(url);
        if (imageLoader != null) {
            imageLoader.cancel();
        }
    }

    /**
     * Clears the in-memory part and takes the cache out of the pool it joined in the constructor.
     */
    public void clearCache() {
        if (mImageCache != null) {
            mImageCache.clearMemoryCache();
        }
        if (mKCImageMgr.mCachePool != null) {
            mCachePool.remove(mKCImageMgr.mImageCache);
        }

    }
    
    /**
     * Does nothing before the queue is created or after stop.
     */
    public static void onPause(boolean forcePause){
        if(mQueue != null){
            mQueue.onPause(forcePause);
        }
    }

    /**
     * Guarded by mQueue, so a second call, or a call before any instance exists, does nothing.
     */
    public static void stop() {
        if (mQueue != null) {
            mQueue.stop();
            mKCImageMgr.clearCache();
            mKCImageMgr = null;
            mQueue = null;
        }
    }

}
