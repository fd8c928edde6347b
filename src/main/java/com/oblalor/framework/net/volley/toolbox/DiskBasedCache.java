/*
 * Stores cache entries on disk and trims the folder after each write. Each file holds, in order:
 * the key, ttl and softTtl, a header count followed by that many name/value pairs, then the body
 * length and bytes; get() must read exactly the order put() writes. Every public method is
 * synchronized on the instance, so invalidate() can call get() and put() under the same lock.
 * Without the folder that initialize() creates, put() fails and stores nothing.
 */
package com.oblalor.framework.net.volley.toolbox;

import com.oblalor.framework.net.volley.Cache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache of one file per key in a folder; past 5 MB the least recently written files go.
 */
public class DiskBasedCache implements Cache {
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes, counted over every file in the folder.
     */
    private static final int MAX_DISK_USAGE_BYTES = 5 * 1024 * 1024;

    private final File mRootDirectory;

    public DiskBasedCache(File rootDirectory) {
        mRootDirectory = rootDirectory;
    }

    /**
     * Names come from the key's hashCode in hex, so two keys can share a file: get() guards
     * against this by checking the stored key, and a put() for one key overwrites the other's
     * file.
     */
    private File fileFor(String key) {
        return new File(mRootDirectory, Integer.toHexString(key.hashCode()));
    }

    @Override
    public synchronized Entry get(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            // On a hash collision the file belongs to another key, so this is a miss and the file
            // is left alone.
            if (!key.equals(in.readUTF())) {
                return null;
            }
            Entry entry = new Entry();
            entry.ttl = in.readLong();
            entry.softTtl = in.readLong();
            Map<String, String> headers = new HashMap<String, String>();
            for (int i = in.readInt(); i > 0; i--) {
                headers.put(in.readUTF(), in.readUTF());
            }
            entry.responseHeaders = headers;
            entry.data = new byte[in.readInt()];
            in.readFully(entry.data);
            return entry;
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileFor(key))))) {
            out.writeUTF(key);
            out.writeLong(entry.ttl);
            out.writeLong(entry.softTtl);
            out.writeInt(entry.responseHeaders.size());
            for (Map.Entry<String, String> header : entry.responseHeaders.entrySet()) {
                out.writeUTF(header.getKey());
                out.writeUTF(header.getValue());
            }
            out.writeInt(entry.data.length);
            out.write(entry.data);
        } catch (IOException e) {
            // A partly written file would fail to read later, so it is removed.
            fileFor(key).delete();
            return;
        }
        File[] files = mRootDirectory.listFiles();
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        // Sorted by oldest lastModified first, so eviction starts with the least recently written
        // files.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Example: files of 3 MB (oldest), 2 MB and 1 MB total 6 MB; deleting the 3 MB file leaves
        // 3 MB, which is under the limit, so the loop stops. If the older files are not enough, it
        // goes on to the newest, the one just written.
        for (int i = 0; total > MAX_DISK_USAGE_BYTES && i < files.length; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    @Override
    public synchronized void remove(String key) {
        fileFor(key).delete();
    }

    @Override
    public synchronized void clear() {
        File[] files = mRootDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    @Override
    public synchronized void initialize() {
        mRootDirectory.mkdirs();
    }

    @Override
    public synchronized void invalidate(String key, boolean fullExpire) {
        // Rewriting the entry also refreshes its file's modification time, which moves it to the
        // back of the eviction order.
        Entry entry = get(key);
        if (entry != null) {
            entry.softTtl = 0;
            if (fullExpire) {
                entry.ttl = 0;
            }
            put(key, entry);
        }
    }
}
