/*
 * Exercises the request, upload and image managers against a BackendStub server that each test
 * instance starts and tearDown stops. Every callback lands in the one shared AtomicReference:
 * listener() and the image listener store either the response or the KCError there. await() runs
 * the main looper until a value appears, then clears it for the next call. Calls must therefore be
 * made and awaited one at a time, or a late answer to one request could be read as the result of
 * the next.
 */
package com.oblalor.framework.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.oblalor.framework.cache.KCCachePool;
import com.oblalor.framework.net.volley.toolbox.Volley;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class KCNetMgrTest {
    /**
     * Started with port 0 and always addressed through url(), so no test hard-codes an address.
     */
    private final BackendStub stub = BackendStub.start(0);
    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicReference<Object> result = new AtomicReference<Object>();

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Polls for up to 500 rounds of about 20 ms, roughly ten seconds. Each round runs the main
     * looper's queued tasks so callbacks posted to the main thread execute, then sleeps to let
     * network threads progress. Returns null if nothing arrived, so the following assertion fails
     * instead of the test hanging.
     */
    private Object await() throws InterruptedException {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // getAndSet(null) empties the slot, so the next await cannot return this same value again.
        return result.getAndSet(null);
    }

    /**
     * The type argument only fixes the response type, so each call picks String or byte[] to match
     * the manager method it is passed to.
     */
    private <T> KCListener.Listener<T> listener() {
        return new KCListener.Listener<T>() {
            @Override
            public void onRequestError(String url, KCError error) {
                result.set(error);
            }

            @Override
            public void onDataReturned(String url, T response) {
                result.set(response);
            }
        };
    }

    @Test
    public void requestMgrGetsAndPostsStrings() throws Exception {
        KCRequestMgr mgr = KCRequestMgr.getKCRequestMgr(context);
        mgr.getRequest(stub.url() + "/files/banner1.html", this.<String>listener());
        assertEquals("<html><body><h1>暑期兼职季</h1></body></html>", await());
        mgr.postKCString(stub.url() + "/api/v1/client/upgrade", Collections.singletonMap("version", "9.9"),
                this.<String>listener());
        // The upgrade endpoint answers a JSON string whose Status field the test expects to be 0.
        assertEquals(0, new JSONObject((String) await()).getInt("Status"));
        // An unknown file path and, below, an unknown POST target must both reach onRequestError
        // as a KCError rather than onDataReturned.
        mgr.getRequest(stub.url() + "/files/none.html", this.<String>listener());
        assertTrue(await() instanceof KCError);
        mgr.postKCString(stub.url() + "/none", Collections.singletonMap("version", "9.9"), this.<String>listener());
        assertTrue(await() instanceof KCError);
    }

    @Test
    public void uploadMgrSendsAFormWithAFile() throws Exception {
        File file = new File(context.getCacheDir(), "photo.png");
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(file.toPath(), png);
        PostMap form = new PostMap();
        form.put("name", "头像");
        // The form mixes a text value and a File, so the upload carries both a plain field and
        // file content.
        form.put("file", file);
        KCUploadMgr mgr = KCUploadMgr.getInstance(context);
        mgr.postByteArray(stub.url() + "/UploadFile.inc.php", form, this.<byte[]>listener(), 5000, 1);
        // The upload reply is UTF-8 JSON whose url field is then fetched, and the bytes that come
        // back must equal the seven bytes written to photo.png.
        String url = new JSONObject(new String((byte[]) await(), "utf-8")).getString("url");
        mgr.getByteArray(url, null, this.<byte[]>listener());
        assertArrayEquals(png, (byte[]) await());
        mgr.getByteArray(stub.url() + "/img/none.png", null, this.<byte[]>listener());
        assertTrue(await() instanceof KCError);
        mgr.postByteArray(stub.url() + "/none", form, this.<byte[]>listener(), 5000, 1);
        assertTrue(await() instanceof KCError);
        // Delivering a response to a request built with a null listener has to return without
        // throwing, since any exception fails this test.
        new KCByteArrayRequest(0, url, null).deliverResponse(png);
    }

    @Test
    public void imageMgrDeliversTheServersImageAsABitmap() throws Exception {
        final String url = stub.url() + "/img/type1.png";
        final AtomicReference<String> prepared = new AtomicReference<String>();
        // The listener records onPrepare's URL separately from result, so the test can check both
        // that preparation saw the requested URL and that a 64 pixel wide bitmap was delivered.
        KCImageMgr.getKCImageMgr(context, new KCCachePool()).getKCBitmap(url, new KCListener.ImageListener<Bitmap>() {
            @Override
            public void onPrepare(String url) {
                prepared.set(url);
            }

            @Override
            public void onRequestError(String url, KCError error) {
                result.set(error);
            }

            @Override
            public void onDataReturned(String url, Bitmap response) {
                result.set(response);
            }
        }, 0, 0);
        Bitmap bitmap = (Bitmap) await();
        assertEquals(url, prepared.get());
        assertEquals(64, bitmap.getWidth());
        String other = stub.url() + "/img/type2.png";
        // preLoadBitmap gets its own new request queue and reports a string through
        // onFilePathReturned, which must equal the image URL. The error callback records nothing,
        // so a failed preload shows up as await() returning null and the assertion failing.
        KCImageMgr.getKCImageMgr(context, null).preLoadBitmap(Volley.newRequestQueue(context), other,
                new KCListener.FileListener<String>() {
            @Override
            public void onFilePathError(String url, KCError error) {
            }

            @Override
            public void onFilePathReturned(String url, String path) {
                result.set(path);
            }
        }, 0, 0);
        assertEquals(other, await());
        // After the preload the same URL must already be readable from the cache, with the same 64
        // pixel width.
        assertEquals(64, KCImageMgr.getKCImageMgr(context, null).getBitmapFromCache(other).getWidth());
    }
}
