/*
 * Stream helpers built on copyStream, which copies in 8 KB chunks and closes the output it is
 * given. readStringFromInputStream decodes a whole stream as UTF-8, and saveStreamToFile writes
 * one to a path. Only loadStringLinesFromStream closes its input, by closing its reader. Close
 * errors are printed, never thrown.
 */
package com.oblalor.jianzhi.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class StreamUtil {

    public static List<String> loadStringLinesFromStream(InputStream in) throws IOException {
        List<String> lines = new ArrayList<String>();
        // Lines lose their terminators, and an empty stream gives an empty list.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            // Closing the reader also closes the given input stream.
            closeStream(reader);
        }
        return lines;
    }

    public static String readStringFromInputStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(in, out);
        // All bytes are collected before decoding, so a multi-byte character split across reads
        // stays whole.
        return out.toString("UTF-8");
    }

    public static void saveStreamToFile(InputStream in, String path) throws IOException {
        // copyStream closes the FileOutputStream; an existing file at path is truncated first.
        copyStream(in, new FileOutputStream(path));
    }

    /**
     * Copies everything, then flushes and closes the output (callers hand over streams they never close).
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 only at the end of the stream. n can be smaller than the buffer, so
            // only n bytes are written each time.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } finally {
            closeStream(out);
        }
    }

    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Close failures are printed and swallowed, so they never replace an exception
                // already thrown in the try block.
                e.printStackTrace();
            }
        }
    }
}
