/*
 * Builds the default request queue from a disk cache, a BasicNetwork over HttpURLConnection, and
 * starts it before returning.
 */
package com.oblalor.framework.net.volley.toolbox;

import android.content.Context;

import com.oblalor.framework.net.volley.RequestQueue;

import java.io.File;

public class Volley {
    /**
     * Subfolder of the app's cache folder that holds the cache files.
     */
    private static final String DEFAULT_CACHE_DIR = "volley";

    /**
     * 创建并启动一个请求队列, caching on disk in the app's cache folder.
     */
    public static RequestQueue newRequestQueue(Context context) {
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), DEFAULT_CACHE_DIR)),
                new BasicNetwork(new HurlStack()));
        queue.start();
        return queue;
    }
}
