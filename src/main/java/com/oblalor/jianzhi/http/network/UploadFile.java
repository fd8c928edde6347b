package com.oblalor.jianzhi.http.network;

/**
 * Describes one file to upload; all fields are public and nothing checks them.
 */
public class UploadFile {
    public String fieldName;
    public String filePath;
    public String contentType;
    public String fileName;
}
