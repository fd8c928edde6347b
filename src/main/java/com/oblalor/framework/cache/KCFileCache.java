package com.oblalor.framework.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files by name in one folder.
 */
public class KCFileCache {
    private final File mFolder;

    public KCFileCache(File folder) {
        mFolder = folder;
        // Makes any missing parent folders too; an existing folder is left as it is.
        mFolder.mkdirs();
    }

    public boolean exist(String name) {
        return new File(mFolder, name).exists();
    }

    /**
     * Throws FileNotFoundException when no file of that name exists; the caller closes the stream.
     */
    public InputStream getInputStream(String name) throws IOException {
        return new FileInputStream(new File(mFolder, name));
    }

    /**
     * Keeps the text as UTF-8; a failed write is printed, not thrown.
     */
    public void putString(String name, String text) {
        // Replaces any file of that name; the stream is closed even when the write fails.
        try (OutputStream out = new FileOutputStream(new File(mFolder, name))) {
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
