package com.oblalor.framework.cache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes the files of the caches added to it on one background thread, once started; before
 * start() (or for a cache not in the pool) they are written at once.
 */
public class KCCachePool {
    /**
     * Null until start(); while it is null, write() runs each task on the calling thread.
     */
    private ExecutorService mWriter;

    public synchronized void start() {
        if (mWriter == null) {
            // One thread runs the writes in the order they were handed over.
            mWriter = Executors.newSingleThreadExecutor();
        }
    }

    public void add(KCImageCache cache) {
        cache.mPool = this;
    }

    public void remove(KCImageCache cache) {
        cache.mPool = null;
    }

    /**
     * Synchronized with start(), so a task never sees a half-made executor.
     */
    synchronized void write(Runnable task) {
        if (mWriter != null) {
            mWriter.execute(task);
        } else {
            task.run();
        }
    }
}
