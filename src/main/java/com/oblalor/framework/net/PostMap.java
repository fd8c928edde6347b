/*
 * Builds a multipart/form-data body in memory from the map's entries in insertion order: File
 * values become file parts holding their bytes, and any other value becomes a text part from its
 * string form.
 */
package com.oblalor.framework.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Form fields (String values) and files (File values) sent as one multipart/form-data body.
 */
@SuppressWarnings("serial")
public class PostMap extends LinkedHashMap<String, Object> {
    /**
     * Fixed delimiter between parts; the entity's Content-Type names it so the receiver can split
     * the body.
     */
    private static final String BOUNDARY = "----KCPostMapBoundary7MA4YWxkTrZu0gW";

    public HttpEntity getEntity() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, Object> entry : entrySet()) {
                String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"";
                if (entry.getValue() instanceof File) {
                    File file = (File) entry.getValue();
                    body.write((head + "; filename=\"" + file.getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    // The whole file is read into memory.
                    body.write(Files.readAllBytes(file.toPath()));
                } else {
                    // The value goes through string concatenation, so a null value is sent as the
                    // text null.
                    body.write((head + "\r\n\r\n" + entry.getValue()).getBytes("UTF-8"));
                }
                body.write("\r\n".getBytes("UTF-8"));
            }
            // The closing delimiter ends with two extra dashes.
            body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable file makes the whole result null rather than a body without that part.
            return null;
        }
        ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
        entity.setContentType("multipart/form-data; boundary=" + BOUNDARY);
        return entity;
    }
}
