package com.oblalor.framework.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a background pool or on the main (UI) thread.
 */
public class KCTaskExecutor {
    /**
     * Threads are created as needed with no upper bound, and idle ones are reused.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

    public static void executeTask(Runnable task) {
        sExecutor.execute(task);
    }

    /** Runs at once when called on the UI thread, otherwise posts it there. */
    public static void runTaskOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the UI thread the task has finished before this call returns.
            task.run();
        } else {
            sUiHandler.post(task);
        }
    }

    public static void scheduleTaskOnUiThread(long delayMillis, Runnable task) {
        // Always posted, even from the UI thread. The delay counts from this call.
        sUiHandler.postDelayed(task, delayMillis);
    }
}
