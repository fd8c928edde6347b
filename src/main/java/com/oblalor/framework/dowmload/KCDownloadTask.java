/*
 * Downloads one URL into destPath with ranged HTTP requests, resuming from a .cfg record. start
 * launches a coordinating thread. That thread takes the byte ranges from memory, from the .cfg, or
 * from a HEAD request split evenly. It then runs one fetch thread per range and polls progress
 * every PROGRESS_MS until all of them finish. mLength, the range arrays, mRun and mRunning are
 * shared under this object's monitor; a thread whose run number no longer matches mRun writes
 * nothing more and its notifications are dropped.
 */
package com.oblalor.framework.dowmload;

import android.os.Handler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One download. The file is cut into one byte range per thread; destPath + ".cfg" holds the file length, the
 * number of ranges and, per range, its next byte and its last byte, so that a stopped task goes on where it
 * stopped. The .cfg is removed once the file is complete.
 */
public class KCDownloadTask {
    private static final int PROGRESS_MS = 500;

    private final String mName;
    private final URI mUri;
    private final File mFile;
    private final File mCfgFile;
    private final KCDownloadNotifier mNotifier;
    private final int mThreadCount;
    private final Handler mHandler;
    private long mLength = -1;
    private long[] mNext;
    private long[] mLast;
    // each start gets a new run number; stop() moves it on, so the threads of a stopped run write nothing more
    private int mRun;
    /**
     * True from start until the current run's coordinator ends or stop() is called; a second start
     * in between is ignored.
     */
    private boolean mRunning;

    KCDownloadTask(String name, String url, String destPath, KCDownloadNotifier notifier, int threadCount,
            Handler handler) throws URISyntaxException {
        mName = name;
        mUri = new URI(url);
        mFile = new File(destPath);
        mCfgFile = new File(destPath + ".cfg");
        mNotifier = notifier;
        mThreadCount = threadCount;
        mHandler = handler;
    }

    /**
     * restart forgets the length and deletes the .cfg so the ranges are made anew; otherwise
     * ranges left in memory by an earlier run of this object are reused as they are.
     */
    synchronized void start(boolean restart) throws FileNotFoundException {
        if (mRunning) {
            return;
        }
        if (restart) {
            mLength = -1;
            mCfgFile.delete();
        }
        // Opened on the caller's thread, so a missing folder throws FileNotFoundException to the
        // caller before any thread starts; the coordinator closes it when the run ends.
        final RandomAccessFile file = new RandomAccessFile(mFile, "rw");
        final int run = ++mRun;
        mRunning = true;
        new Thread(new Runnable() {
            public void run() {
                download(run, file);
            }
        }, mName).start();
    }

    public synchronized void stop() {
        mRun++;
        mRunning = false;
    }

    /** @param keepDownloaded true: go on where the task stopped; false: start over */
    public void resume(boolean keepDownloaded) {
        try {
            start(!keepDownloaded);
        } catch (final FileNotFoundException e) {
            post(currentRun(), new Runnable() {
                public void run() {
                    mNotifier.onError(downloaded(), e);
                }
            });
        }
    }

    private synchronized int currentRun() {
        return mRun;
    }

    private synchronized long downloaded() {
        long left = 0;
        // Each range still owes mLast - mNext + 1 bytes, e.g. next 3 and last 5 leave 3; before
        // the length is known the result is 0.
        for (int i = 0; mLength >= 0 && i < mNext.length; i++) {
            left += mLast[i] - mNext[i] + 1;
        }
        return mLength < 0 ? 0 : mLength - left;
    }

    // calls the notifier on the notifier's thread unless the run was stopped
    private void post(final int run, final Runnable r) {
        Runnable checked = new Runnable() {
            public void run() {
                // Checked when the Runnable runs, so a message queued on the main thread before
                // stop() is still dropped.
                if (run == currentRun()) {
                    r.run();
                }
            }
        };
        // Without a handler the notifier runs at once on the posting thread: the coordinator, or
        // the caller of resume.
        if (mHandler != null) {
            mHandler.post(checked);
        } else {
            checked.run();
        }
    }

    private void download(final int run, final RandomAccessFile file) {
        final long begin = System.currentTimeMillis();
        post(run, new Runnable() {
            public void run() {
                mNotifier.onPrepare();
            }
        });
        Throwable error = null;
        try {
            // mLength < 0 means no ranges in memory; then the .cfg is tried, and the length is
            // fetched and split only when there is no .cfg.
            if (mLength < 0 && !readCfg()) {
                split(run, fetchLength());
            }
            final long length = mLength;
            final long had = downloaded();
            post(run, new Runnable() {
                public void run() {
                    mNotifier.onReceiveFileLength(had, length);
                }
            });
            final Throwable[] failed = new Throwable[1];
            // One count per range thread; each counts down in finally, so a failing range still
            // lets the wait end.
            final CountDownLatch done = new CountDownLatch(mNext.length);
            for (int i = 0; i < mNext.length; i++) {
                final int range = i;
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            fetch(run, file, range);
                        } catch (Exception e) {
                            // A single slot: a later failure replaces an earlier one.
                            failed[0] = e;
                        } finally {
                            done.countDown();
                        }
                    }
                }, mName + "-" + i).start();
            }
            long last = had;
            while (!done.await(PROGRESS_MS, TimeUnit.MILLISECONDS)) {
                final long now = downloaded();
                // Bytes gained since the last poll, scaled to one second: 256000 bytes in 500 ms
                // gives 512000.
                final int speed = (int) ((now - last) * 1000 / PROGRESS_MS);
                last = now;
                post(run, new Runnable() {
                    public void run() {
                        mNotifier.onProgressUpdate(now, length, speed);
                    }
                });
            }
            error = failed[0];
            synchronized (this) {
                // Only the current run judges the result: fewer bytes than the length means a
                // range's stream ended early, and the .cfg is deleted only when every byte has
                // arrived.
                if (error == null && run == mRun) {
                    if (downloaded() < length) {
                        error = new IOException("connection closed before the end of " + mUri);
                    } else {
                        mCfgFile.delete();
                    }
                }
            }
        } catch (Exception e) {
            error = e;
        } finally {
            try {
                file.close();
            } catch (IOException e) {
                KCLog.d("close " + e);
            }
            synchronized (this) {
                // Clears mRunning only if this run is still current; after stop() and a new start,
                // the newer run's true is kept.
                mRunning &= run != mRun;
            }
        }
        final long downloaded = downloaded();
        final Throwable cause = error;
        // A stopped run's final report is dropped by post, so stopping silences this run's
        // completion or error.
        post(run, new Runnable() {
            public void run() {
                if (cause != null) {
                    mNotifier.onError(downloaded, cause);
                } else {
                    // Reports mLength rather than the local length; the time is whole seconds
                    // since download began, rounded down.
                    mNotifier.onComplete(downloaded, mLength, (int) ((System.currentTimeMillis() - begin) / 1000));
                }
            }
        });
    }

    private synchronized boolean readCfg() throws IOException {
        if (!mCfgFile.exists()) {
            return false;
        }
        // Reads the layout saveCfg writes, e.g. "10 3" then the lines "0 2", "3 5", "6 9"; the
        // saved range count is used instead of mThreadCount.
        Scanner in = new Scanner(mCfgFile);
        try {
            mLength = in.nextLong();
            mNext = new long[in.nextInt()];
            mLast = new long[mNext.length];
            for (int i = 0; i < mNext.length; i++) {
                mNext[i] = in.nextLong();
                mLast[i] = in.nextLong();
            }
        } finally {
            in.close();
        }
        return true;
    }

    /**
     * Called with the monitor held, from split and from fetch's locked block, so the arrays do not
     * change while they are written.
     */
    private void saveCfg() throws IOException {
        StringBuilder s = new StringBuilder().append(mLength).append(' ').append(mNext.length);
        for (int i = 0; i < mNext.length; i++) {
            s.append('\n').append(mNext[i]).append(' ').append(mLast[i]);
        }
        FileWriter out = new FileWriter(mCfgFile);
        try {
            out.write(s.toString());
        } finally {
            out.close();
        }
    }

    private long fetchLength() throws IOException {
        HttpURLConnection c = (HttpURLConnection) mUri.toURL().openConnection();
        c.setRequestMethod("HEAD");
        int code = c.getResponseCode();
        long length = c.getContentLengthLong();
        c.disconnect();
        // A non-200 answer or an unknown length (-1) ends the run with this IOException as its
        // error.
        if (code != HttpURLConnection.HTTP_OK || length < 0) {
            throw new IOException("HTTP " + code + ", length " + length + " for " + mUri);
        }
        return length;
    }

    private synchronized void split(int run, long length) throws IOException {
        // A run stopped during the HEAD request leaves the ranges unset.
        if (run != mRun) {
            return;
        }
        mLength = length;
        mNext = new long[mThreadCount];
        mLast = new long[mThreadCount];
        for (int i = 0; i < mThreadCount; i++) {
            // Splits evenly by integer division: length 10 over 3 threads gives 0-2, 3-5, 6-9.
            // When length is below the thread count some ranges are empty (last below next), and
            // length 0 makes all of them empty.
            mNext[i] = length * i / mThreadCount;
            mLast[i] = length * (i + 1) / mThreadCount - 1;
        }
        saveCfg();
    }

    private void fetch(int run, RandomAccessFile file, int i) throws IOException {
        long next;
        synchronized (this) {
            next = mNext[i];
            // An empty or already finished range needs no request.
            if (run != mRun || next > mLast[i]) {
                return;
            }
        }
        HttpURLConnection c = (HttpURLConnection) mUri.toURL().openConnection();
        c.setRequestProperty("Range", "bytes=" + next + "-" + mLast[i]);
        try {
            InputStream in = c.getInputStream();
            // Anything but 206 Partial Content is not the asked range, so it ends this range as an
            // error instead of being written at the range's offset.
            if (c.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + c.getResponseCode() + " for a range of " + mUri);
            }
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                synchronized (this) {
                    if (run != mRun) {
                        return;
                    }
                    // All range threads share the file, so seek and write stay inside the lock;
                    // the .cfg is rewritten after each chunk, so a resume starts at the first
                    // unwritten byte.
                    file.seek(mNext[i]);
                    file.write(buf, 0, n);
                    mNext[i] += n;
                    saveCfg();
                }
            }
        } finally {
            c.disconnect();
        }
    }
}
