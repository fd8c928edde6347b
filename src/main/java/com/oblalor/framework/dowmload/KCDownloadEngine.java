package com.oblalor.framework.dowmload;

import android.os.Handler;
import android.os.Looper;

import java.io.FileNotFoundException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/** Downloads files, each with threadCount threads fetching byte ranges (see KCDownloadTask). */
public class KCDownloadEngine {
    private final String mName;
    private final int mThreadCount;
    /**
     * Every task started, stopped or not, until quit().
     */
    private final List<KCDownloadTask> mTasks = new ArrayList<KCDownloadTask>();

    public KCDownloadEngine(String name, int threadCount) {
        mName = name;
        mThreadCount = threadCount;
    }

    /**
     * @param restart true: start over; false: go on from what a stopped download left in destPath + ".cfg"
     * @param singleThread true: one connection instead of the engine's thread count
     * @param notifyOnMainThread true: the notifier is called on the main thread, false: on the download threads
     */
    public KCDownloadTask startDownload(String url, String destPath, KCDownloadNotifier notifier, boolean restart,
            boolean singleThread, boolean notifyOnMainThread) throws FileNotFoundException, URISyntaxException {
        // A null Handler makes the task call the notifier on its own download threads.
        KCDownloadTask task = new KCDownloadTask(mName, url, destPath, notifier, singleThread ? 1 : mThreadCount,
                notifyOnMainThread ? new Handler(Looper.getMainLooper()) : null);
        // Started before it is added, so a task whose file cannot be opened is never recorded.
        task.start(restart);
        mTasks.add(task);
        return task;
    }

    /** Stops every task this engine started. */
    public void quit() {
        // stop() only moves the run number on; threads in a read end at their next chunk.
        for (KCDownloadTask task : mTasks) {
            task.stop();
        }
        mTasks.clear();
    }
}
