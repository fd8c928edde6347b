/*
 * Fetches bitmaps through a caller-supplied cache and the request queue. A hit calls the listener
 * at once on the caller's thread. A miss queues an ImageRequest, stores its bitmap under the URL
 * the request reports, then calls the listener. The cache key is the URL alone, so one URL asked
 * for at different sizes shares one entry.
 */
package com.oblalor.framework.net.volley.toolbox;

import android.graphics.Bitmap;

import com.oblalor.framework.net.volley.Request;
import com.oblalor.framework.net.volley.RequestQueue;
import com.oblalor.framework.net.volley.Response;

import java.util.Map;

/**
 * 图片加载: asks the ImageCache with the raw request url; on a miss it queues an ImageRequest
 * and keeps what comes back in the cache.
 */
public class ImageLoader {
    private final RequestQueue mRequestQueue;
    private final ImageCache mCache;
    private Map<String, String> mHeaders;
    /**
     * Only the latest request from get() is kept, so cancel() reaches that one and no earlier
     * ones.
     */
    private Request<Bitmap> mRequest;

    public interface ImageCache {
        public Bitmap getBitmap(String url);

        public void putBitmap(String url, Bitmap bitmap);
    }

    /**
     * isImmediate is true when the bitmap came from the cache within get().
     */
    public interface ImageListener extends Response.ErrorListener {
        public void onResponse(String requestUrl, ImageContainer response, boolean isImmediate);
    }

    public static class ImageContainer {
        private final Bitmap mBitmap;

        public ImageContainer(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }
    }

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        mRequestQueue = queue;
        mCache = imageCache;
    }

    public void setHeaders(Map<String, String> headers) {
        // Applies to requests made by later get() calls; null is passed on as is.
        mHeaders = headers;
    }

    public void get(String requestUrl, final ImageListener listener, int maxWidth, int maxHeight) {
        Bitmap cached = mCache.getBitmap(requestUrl);
        if (cached != null) {
            listener.onResponse(requestUrl, new ImageContainer(cached), true);
            return;
        }
        // The listener also serves as the error listener, so failures reach its ErrorListener
        // side.
        mRequest = new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(String url, Bitmap response) {
                mCache.putBitmap(url, response);
                listener.onResponse(url, new ImageContainer(response), false);
            }
        }, maxWidth, maxHeight, listener);
        mRequest.setHeaders(mHeaders);
        mRequestQueue.add(mRequest);
    }

    /**
     * 取消此loader的请求.
     */
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }
}
