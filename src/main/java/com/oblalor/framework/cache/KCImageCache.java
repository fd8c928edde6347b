/*
 * Keeps bitmaps by key in an access-ordered map capped by count and total bytes, and writes each
 * put bitmap as a PNG file named from the key's hash code and length. getBitmap falls back to
 * decoding that file and puts the result back into memory. putBitmap stores in memory under the
 * lock, then writes the file outside it: on the pool's thread when a pool is set and started, else
 * on the caller's thread. The map and the byte total are guarded by this object's monitor.
 */
package com.oblalor.framework.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmaps by key: in memory up to maxCount bitmaps and maxBytes bytes (least recently used go
 * first), and as PNG files in the folder, read back when memory no longer holds them.
 */
public class KCImageCache {
    private final int mMaxCount;
    private final int mMaxBytes;
    private final File mFolder;
    /**
     * Access order (true) makes get and put move a key to the end, so iteration starts at the
     * least recently used entry.
     */
    private final LinkedHashMap<String, Bitmap> mMemory = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
    /**
     * Sum of getByteCount over the bitmaps now in mMemory.
     */
    private int mBytes;
    volatile KCCachePool mPool;

    public KCImageCache(int maxCount, int maxBytes, File folder) {
        mMaxCount = maxCount;
        mMaxBytes = maxBytes;
        mFolder = folder;
        mFolder.mkdirs();
    }

    private File fileFor(String key) {
        return new File(mFolder, Integer.toHexString(key.hashCode()) + "_" + key.length());
    }

    public synchronized Bitmap getBitmap(String key) {
        Bitmap bitmap = mMemory.get(key);
        if (bitmap == null && fileFor(key).exists()) {
            bitmap = BitmapFactory.decodeFile(fileFor(key).getPath());
            if (bitmap != null) {
                putInMemory(key, bitmap);
            }
        }
        return bitmap;
    }

    public void putBitmap(final String key, final Bitmap bitmap) {
        synchronized (this) {
            putInMemory(key, bitmap);
        }
        Runnable save = new Runnable() {
            @Override
            public void run() {
                try (OutputStream out = new FileOutputStream(fileFor(key))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        KCCachePool pool = mPool;
        if (pool != null) {
            pool.write(save);
        } else {
            save.run();
        }
    }

    private void putInMemory(String key, Bitmap bitmap) {
        Bitmap old = mMemory.put(key, bitmap);
        // Replacing a key subtracts the old bitmap's size: putting a 4000-byte bitmap over a
        // 1000-byte one adds 3000.
        mBytes += bitmap.getByteCount() - (old == null ? 0 : old.getByteCount());
        Iterator<Map.Entry<String, Bitmap>> eldest = mMemory.entrySet().iterator();
        // Evicts from the eldest end until both caps hold. The new entry is last, so it goes only
        // when all others are gone and it alone still breaks a cap; a bitmap bigger than maxBytes
        // leaves memory empty.
        while ((mMemory.size() > mMaxCount || mBytes > mMaxBytes) && eldest.hasNext()) {
            mBytes -= eldest.next().getValue().getByteCount();
            eldest.remove();
        }
    }

    public synchronized void clearMemoryCache() {
        mMemory.clear();
        mBytes = 0;
    }
}
