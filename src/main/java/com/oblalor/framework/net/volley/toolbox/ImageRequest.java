/*
 * Decodes a downloaded image into a Bitmap at low queue priority. Parsing first reads only the
 * bounds, then picks a sample size and decodes for real. A success carries a cache entry from the
 * response headers, which is null when they forbid caching.
 */
package com.oblalor.framework.net.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.oblalor.framework.net.volley.NetworkResponse;
import com.oblalor.framework.net.volley.ParseError;
import com.oblalor.framework.net.volley.Request;
import com.oblalor.framework.net.volley.Response;

/**
 * 获取图片的请求: the image is decoded at the largest power-of-two reduction that still covers
 * maxWidth x maxHeight (0 = no limit on that side).
 */
public class ImageRequest extends Request<Bitmap> {
    private final Response.Listener<Bitmap> mListener;
    private final int mMaxWidth;
    private final int mMaxHeight;

    public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
            Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        setPriority(Priority.LOW);
        mListener = listener;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        byte[] data = response.data;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = 1;
        // Example: a 1000x800 image with a 200x200 maximum doubles to 2 (500x400), then to 4
        // (250x200), and stops before 8 because 125 < 200, so it decodes at 250x200. A side set to
        // 0 always passes its test; with both at 0 the loop is skipped.
        while ((mMaxWidth > 0 || mMaxHeight > 0) && options.outWidth / (sampleSize * 2) >= mMaxWidth
                && options.outHeight / (sampleSize * 2) >= mMaxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // decodeByteArray returns null for data it cannot decode.
        if (bitmap == null) {
            return Response.error(new ParseError());
        }
        return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Bitmap response) {
        mListener.onResponse(getUrl(), response);
    }
}
