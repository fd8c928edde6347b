/*
 * Helpers that turn bitmaps into bytes or JPEG files in the app cache directory, decode image
 * files at reduced size, shrink JPEG output toward a size target, scale proportionally, capture a
 * view and crop a bitmap to a circle. Both compressImage variants first call
 * decodeSampledBitmapFromResource, which reads the file twice: once for its bounds and once for
 * pixels at the computed sample size. getScaleSize supplies the target size for both
 * takeScreenshot and getScaledBitmap. compressImage and compressImageTo write the same fixed cache
 * file, so each call replaces the file from the previous call. Most failures are caught and
 * reported as null or an empty string.
 */
package com.oblalor.jianzhi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

import com.oblalor.jianzhi.JZAppConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片工具类
 */
public class ImageUtil {

    /**
     * 将Bitmap转化为byte数组
     *
     * @param bitmap
     *            Bitmap
     * @return byte[]
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean isRecycle) {
        // Encodes as PNG, so quality 100 is ignored and the output is lossless. When isRecycle is
        // true the caller's bitmap is unusable after this call.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        if (isRecycle) {
            bitmap.recycle();
        }
        byte[] byteArray = bos.toByteArray();

        // Closing a ByteArrayOutputStream releases nothing, and the bytes were already copied out
        // above.
        try {
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return byteArray;
    }

    /**
     * 第二个参数为图片的唯一标识，用于获取图片保存路径
     */
    public static String saveBitMapToCache(Bitmap bitmap, String uuid) {
        // The empty string is the failure result, returned for an empty uuid or when the file
        // cannot be opened.
        String path = "";
        if (TextUtils.isEmpty(uuid)) {
            return path;
        }

        FileOutputStream fos = null;
        // The file name depends only on uuid, so saving again with the same uuid deletes and
        // replaces the earlier file.
        File file = new File(JZAppConfig.appContext.getCacheDir(),
                String.format("%s.jpeg", uuid));
        try {
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // The path is set only after compress returns, so a FileNotFoundException leaves it
            // empty.
            path = file.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Flushing and closing in finally closes the stream on both the success and the
            // failure path.
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    public static File compressImage(String path, int maxWidth, int maxHeight) {
        Bitmap btp = null;
        FileOutputStream fos = null;
        try {
            // If decoding fails this yields null, and the compress call below then throws; the
            // catch turns that into a null return.
            btp = decodeSampledBitmapFromResource(path, maxWidth, maxHeight);
            // This name is shared with compressImageTo, so either method overwrites the other's
            // output.
            File f = new File(JZAppConfig.appContext.getCacheDir(), "compressed.jpg");
            if (f.exists()) {
                f.delete();
            }
            fos = new FileOutputStream(f);
            btp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            return f;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is not an Exception, so it needs its own catch; the method then
            // returns null.
            System.gc();
        } finally {
            StreamUtil.closeStream(fos);
        }
        return null;

    }

    /**
     * path路径的照片，压缩到howMuchKB，并输出jpg <br>
     *
     * @param path
     * @param howMuchKB
     *            100, 50, 10 ...
     * @return
     */
    public static File compressImageTo(String path, int howMuchKB, int maxWidth, int maxHeight) {
        // Zero selects the 100 KB default; other values are used as given.
        if (howMuchKB == 0) {
            howMuchKB = 100;
        }
        Bitmap btp = null;
        FileOutputStream fos = null;
        try {
            btp = decodeSampledBitmapFromResource(path, maxWidth, maxHeight);
            File f = new File(JZAppConfig.appContext.getCacheDir(), "compressed.jpg");
            if (f.exists()) {
                f.delete();
            }
            fos = new FileOutputStream(f);

            if (btp != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int options = 100;
                btp.compress(Bitmap.CompressFormat.JPEG, options, baos);

                // Quality drops by 10 per pass and the whole bitmap is re-encoded each time. The
                // size is truncated to whole KB, so 100.9 KB counts as 100 and meets a 100 KB
                // target.
                while (baos.toByteArray().length / 1024 > howMuchKB) {
                    baos.reset();
                    options -= 10;
                    btp.compress(Bitmap.CompressFormat.JPEG, options, baos);
                }

                fos.close();
                // Reopening the file truncates it before the chosen bytes are written.
                fos = new FileOutputStream(f);
                fos.write(baos.toByteArray());
                fos.flush();
                baos.close();
                btp.recycle();
            }
            fos.close();
            // When decoding returned null, the empty file created above stays in the cache and
            // null is returned.
            return btp != null ? f : null;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
        } finally {
            StreamUtil.closeStream(fos);
        }
        return null;
    }

    /**
     * bitmap里的图片，压缩到howMuchKB，并输出jpg <br>
     *
     * <pre>
     * 可能会OOM
     * 把图片数据存在byte数组里
     * </pre>
     *
     * @param bitmap
     * @param howMuchKB
     *            100, 50, 10 ...
     * @return
     */
    @SuppressWarnings("null")
    public static Bitmap compressBmpTo(Bitmap bitmap, int howMuchKB) {
        if (howMuchKB == 0) {
            howMuchKB = 100;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);

        // The options > 0 bound limits the qualities to 100, 90, ..., 0; at 10 the loop still
        // encodes at 0 and then stops, keeping that result even if it is over the target.
        while (baos.toByteArray().length / 1024 > howMuchKB && options > 0) {
            baos.reset();
            options -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // The result is a new bitmap decoded from the JPEG bytes; the input bitmap is left as it
        // was.
        Bitmap bmp = BitmapFactory.decodeStream(isBm, null, null);
        return bmp;
    }

    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
            fis = new FileInputStream(path);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(fis, null, options);

            // 调用上面定义的方法计算inSampleSize值
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // 使用获取到的inSampleSize值再次解析图片
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            // A 32 KB scratch buffer for the decoder.
            options.inTempStorage = new byte[32 * 1024];
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;// ARGB8888，每个像素占4字节

            StreamUtil.closeStream(fis);
            // The bounds pass consumed the first stream, so the file is opened again for the pixel
            // pass.
            fis = new FileInputStream(path);
            bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);
        } catch (OutOfMemoryError e) {
            // Out of memory also yields null, since bitmap is still unset.
            System.gc();
        } catch (Exception e) {
            // 解析失败时返回null
        } finally {
            StreamUtil.closeStream(fis);
        }
        return bitmap;
    }

    /**
     * The ratio comes from the smaller side of the image. A 4000x3000 image with a 1000x1000
     * request is wider than tall, so it uses round(3000/1000) = 3. Rounding can also give 0: a
     * 3000x400 image with the same request gives round(400/1000) = 0.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float)height / (float)reqHeight);
            } else {
                inSampleSize = Math.round((float)width / (float)reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * 指定宽高，截屏
     *
     * @param view
     * @return
     */
    public static Bitmap takeScreenshot(View view, int maxWidth, int maxHeight) {
        // A null view gives null without touching any cache.
        if (view == null) {
            return null;
        }

        OutputStream fos = null;
        Bitmap rawBmp = null;
        try {
            // The drawing cache is enabled only long enough to build a bitmap from it.
            view.setDrawingCacheEnabled(true);
            rawBmp = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);

            int[] scaleSize = getScaleSize(rawBmp.getWidth(), rawBmp.getHeight(), maxWidth, maxHeight);

            rawBmp = Bitmap.createScaledBitmap(rawBmp, scaleSize[0], scaleSize[1], true);

        } catch (Exception e) {
            // Any exception is logged under the "common" tag and null is returned.
            DLog.e("common", e);
            rawBmp = null;
        } finally {
            StreamUtil.closeStream(fos);
        }

        return rawBmp;
    }

    /**
     * 指定宽高，缩放bitmap
     *
     * @param bmp
     * @param maxWidth
     * @param maxHeight
     * @return
     */
    public static Bitmap getScaledBitmap(Bitmap bmp, int maxWidth, int maxHeight) {
        // Uses the same proportional size rule as takeScreenshot.
        int[] scaleSize = getScaleSize(bmp.getWidth(), bmp.getHeight(), maxWidth, maxHeight);
        return Bitmap.createScaledBitmap(bmp, scaleSize[0], scaleSize[1], true);
    }

    /**
     * 考虑原图大小，限制宽高，得出等比例缩放后的大小
     *
     * @param rawW
     * @param rawH
     * @param maxWidth
     * @param maxHeight
     * @return int[] {scaleW, scaleH}
     */
    private static int[] getScaleSize(int rawW, int rawH, int maxWidth, int maxHeight) {
        int scaleW = rawW;
        int scaleH = rawH;
        // Images already within both limits keep their size; they are never enlarged.
        if (rawW > maxWidth || rawH > maxHeight) {
            float rawRatio = (float)rawW / rawH;
            float dstRatio = (float)maxWidth / maxHeight;
            // The tighter limit decides. For 2000x1000 (ratio 2) into 800x800 (ratio 1), width is
            // bound, giving 800x400. For 1000x2000 (ratio 0.5), height is bound, giving 400x800.
            // The other side is truncated by the int cast.
            if (dstRatio > rawRatio) {
                scaleH = maxHeight;
                scaleW = (int)(scaleH * rawRatio);
            } else {
                scaleW = maxWidth;
                scaleH = (int)(scaleW / rawRatio);
            }
        }
        return new int[] {
                scaleW, scaleH
        };
    }

    /**
     * 得到裁剪后的圆形图片
     *
     * @param bitmap
     *            要裁剪的图片
     * @return 裁剪后的圆形图片
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        Bitmap needBmp = null;
        try {
            int backupWidth = bitmap.getWidth();
            int backupHeight = bitmap.getHeight();
            int destWidth = 0;
            int destHeight = 0;
            int left = 0, top = 0, right = 0, bottom = 0;
            float roundPx = 0;
            // Portrait or square input keeps the top square of side equal to the width.
            if (backupWidth <= backupHeight) {
                // A radius of half the side makes the rounded rectangle a full circle.
                roundPx = backupWidth / 2;
                left = 0;
                top = 0;
                right = backupWidth;
                bottom = backupWidth;
                destWidth = backupWidth;
                destHeight = backupWidth;
            } else {
                roundPx = backupHeight / 2;
                // Landscape input keeps a horizontally centred square. For 1200x800, clip is 200,
                // so source columns 200 to 1000 are drawn.
                float clip = (backupWidth - backupHeight) / 2;
                left = (int)clip;
                right = (int)(backupWidth - clip);
                top = 0;
                bottom = backupHeight;
                destWidth = backupHeight;
                destHeight = backupHeight;
            }

            needBmp = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(needBmp);
            Paint paint = new Paint();
            Rect src = new Rect(left, top, right, bottom);
            Rect des = new Rect(0, 0, destWidth, destHeight);
            RectF rectF = new RectF(des);

            // 抗锯齿
            paint.setAntiAlias(true);
            // 透明部分
            canvas.drawARGB(0, 0, 0, 0);
            // 灰色覆盖
            paint.setColor(0xff424242);
            // This opaque shape is the mask; it must be drawn before the xfermode is set.
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            // SRC_IN keeps bitmap pixels only where the mask is opaque, so everything outside the
            // circle stays transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, src, des, paint);
        } catch (OutOfMemoryError e) {
            System.gc();
            // Out of memory or any exception gives null instead of a partly drawn bitmap.
            needBmp = null;
        } catch (Exception e) {
            needBmp = null;
        }
        return needBmp;
    }
}
