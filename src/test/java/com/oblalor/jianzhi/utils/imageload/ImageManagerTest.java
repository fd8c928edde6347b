/*
 * Loads images through ImageManager under Robolectric from a BackendStub on loopback, polling the
 * main looper until each view gets a drawable. It checks four cases in order: a first load that
 * downloads and saves a file, a repeat load of the same address that reuses the cached Bitmap with
 * no new request, a load from the saved file alone, and https loads that leave imageUrl as given.
 */
package com.oblalor.jianzhi.utils.imageload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.oblalor.jianzhi.JZAppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubserver.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {

    @Test
    public void lazyLoadDownloadsOnceThenUsesTheCache() throws Exception {
        JZAppConfig.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the OS pick a free port, so url() must be read after start rather than
        // assuming a fixed one.
        BackendStub stub = BackendStub.start(0);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ImageLoadTask task = new ImageLoadTask();
            task.imageUrl = stub.url().substring("http://".length()) + "/img/banner_sh1.png";
            ImageView view = new ImageView(activity);
            ImageManager.getInstance().lazyLoad(task, view, null, null);
            // Polls up to 300 times at 50 ms, about 15 s, and idles the main looper each round so
            // work posted to the main thread runs and sets the drawable.
            for (int i = 0; i < 300 && view.getDrawable() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
            assertNotNull(bitmap);
            // A non-empty file at the task's path shows that the download was also written to
            // disk, which the third load relies on.
            assertTrue(new File(task.getFilePath()).length() > 0);

            ImageLoadTask again = new ImageLoadTask();
            again.imageUrl = stub.url() + "/img/banner_sh1.png";
            ImageView second = new ImageView(activity);
            ImageManager.getInstance().lazyLoad(again, second, null, null);
            // Checked at once, with no polling, so the second load must set the drawable
            // synchronously from memory and hand back the very same Bitmap instance.
            assertSame(bitmap, ((BitmapDrawable) second.getDrawable()).getBitmap());
            // The stub logs each request as "METHOD URI -> status", so exactly one matching line
            // means the second load never reached the server.
            assertTrue(stub.log().toString(), stub.log().stream().filter(l -> l.contains("banner_sh1")).count() == 1);

            ImageLoadTask local = new ImageLoadTask();
            // This task has a file path but no imageUrl, so the image can only come from the file
            // saved by the first load.
            local.setFilePath(task.getFilePath());
            ImageView third = new ImageView(activity);
            ImageManager.getInstance().lazyLoad(local, third, null, null);
            for (int i = 0; i < 300 && third.getDrawable() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(((BitmapDrawable) third.getDrawable()).getBitmap());

            ImageLoadTask secure = new ImageLoadTask(), secureLazy = new ImageLoadTask();
            // Port 1 on loopback is not expected to serve anything; only the imageUrl fields are
            // checked, and they must remain exactly as set, scheme included.
            secure.imageUrl = secureLazy.imageUrl = "https://127.0.0.1:1/img/a.png";
            ImageManager.getInstance().asyncLoad(secure);
            ImageManager.getInstance().lazyLoad(secureLazy, new ImageView(activity), null, null);
            assertEquals("https://127.0.0.1:1/img/a.png", secure.imageUrl);
            assertEquals(secure.imageUrl, secureLazy.imageUrl);
        } finally {
            // Stopping in finally shuts down the server and its executor threads even when an
            // assertion fails.
            stub.stop();
        }
    }
}
