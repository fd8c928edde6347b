/*
 * Helpers for getting an image and sending it to a server. showImageAndCameraChooser only starts
 * the gallery or the camera. The caller's onActivityResult must then read the result with
 * getPickImagePath for request 1000 or getCameraBitmap for 1001. uploadFile posts a file under the
 * field name file, using the entity PostMap builds, and returns the url field of the JSON answer.
 * The Bitmap overload first saves the bitmap to the cache and uploads that file.
 */
package com.oblalor.jianzhi.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.oblalor.framework.net.PostMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Picks a photo from the gallery (request 1000) or the camera (request 1001) and uploads images
 * to the image upload service, which answers {"url": ...}.
 */
public class ImageChooserUtil {

    public static void showImageAndCameraChooser(final Activity activity) {
        new AlertDialog.Builder(activity).setItems(new String[]{"从相册选择", "拍照"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index in the items array: 0 opens the gallery and any other
                        // index opens the camera.
                        if (which == 0) {
                            activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1000);
                        } else {
                            // No output URI is given, so the camera returns only a small bitmap in
                            // the result's data extra, which getCameraBitmap reads.
                            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1001);
                        }
                    }
                }).show();
    }

    /**
     * The file path of the image the gallery returned, or null.
     */
    public static String getPickImagePath(Activity activity, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        // A file URI already holds the path; other URIs are resolved through the media store's
        // DATA column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor gives null. The finally block closes the cursor on every path,
            // including a thrown exception.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static Bitmap getCameraBitmap(Intent data) {
        // Null when the result carries no intent or no extras, as after a cancelled capture.
        return data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
    }

    /**
     * Uploads the file and blocks until the service answers; the uploaded image's URL, or null.
     */
    public static String uploadFile(String path, String url) {
        HttpURLConnection conn = null;
        try {
            PostMap postMap = new PostMap();
            postMap.put("file", new File(path));
            HttpEntity entity = postMap.getEntity();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            // The Content-Type is taken from the entity, so the header matches the body the entity
            // writes.
            conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
            // Writing to the output stream of a connection with setDoOutput(true) makes the
            // request a POST.
            entity.writeTo(conn.getOutputStream());
            // Any failure is caught below and gives null: a missing file, a network error, an
            // answer that is not JSON, or an answer without a url key.
            return new JSONObject(StreamUtil.readStringFromInputStream(conn.getInputStream())).getString("url");
        } catch (Exception e) {
            DLog.e("ImageChooserUtil", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static String uploadFile(Bitmap bitmap, String url) {
        // Saves the bitmap through ImageUtil under the name upload, then uploads that path.
        return uploadFile(ImageUtil.saveBitMapToCache(bitmap, "upload"), url);
    }
}
