/*
 * Checks two ImageUtil helpers and one FileUtil helper. compressBmpTo still returns output for
 * random-noise pixels that cannot reach a target of 1. compressImageTo returns null for a file
 * that is not an image. getFileSize reads a file URI's size from the file it points to.
 */
package com.oblalor.jianzhi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.net.Uri;

import com.oblalor.jianzhi.JZAppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFileUtilTest {

    @Test
    public void compressingStopsAtLowestQualityAndNeedsAnImage() throws Exception {
        JZAppConfig.init(RuntimeEnvironment.getApplication());
        int[] pixels = new int[600 * 600];
        // The fixed seed gives the same noise on every run. Noise barely compresses, so the target
        // cannot be met and compression has to stop at its lowest quality.
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = random.nextInt();
        }
        Bitmap noise = Bitmap.createBitmap(pixels, 600, 600, Bitmap.Config.ARGB_8888);
        assertNotNull(ImageUtil.compressBmpTo(noise, 1));

        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        FileOutputStream out = new FileOutputStream(text);
        out.write("not an image".getBytes("UTF-8"));
        out.close();
        assertNull(ImageUtil.compressImageTo(text.getPath(), 100, 800, 480));
    }

    @Test
    public void storeUriSizeIsTheSizeOfItsFile() throws Exception {
        // The space and Chinese characters in the name are percent-encoded in the file URI, and
        // the size must still come out as the 123 bytes written.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "my photo 照片.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[123]);
        out.close();
        assertEquals(123, FileUtil.getFileSize(Uri.fromFile(photo), FileUtil.FROM_TYPE_STORE));
    }
}
