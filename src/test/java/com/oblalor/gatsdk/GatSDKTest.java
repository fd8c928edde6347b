/*
 * Drives GatSDK through a crash and a sync. A crash on the main looper while offline is written as
 * a gat_crash_ file, uploaded to the BackendStub crash endpoint once the network is restored, and
 * the file then disappears. activeCount() then causes a post to the sync endpoint. The
 * GatSDKConfig URLs are pointed at the stub and UPLOAD_INTERVAL is lowered to 200 for the test,
 * then set to 500000 and the stub stopped in finally.
 */
package com.oblalor.gatsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class GatSDKTest {

    @Test
    public void mainThreadCrashIsUploadedAndActiveCountSyncs() throws Exception {
        BackendStub stub = BackendStub.start(0);
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back later to let the stored record upload.
        NetworkInfo network = cm.getActiveNetworkInfo();
        try {
            GatSDKConfig.URL_CRASH_ADD = stub.url() + "/booster/index.php?m=Sdk&a=postCrash";
            GatSDKConfig.URL_SYNC = stub.url() + "/booster/index.php?m=Sdk&a=postSync";
            GatSDKConfig.UPLOAD_INTERVAL = 200;
            // offline while crashing, so the record stays on disk until the network is back
            shadowOf(cm).setActiveNetworkInfo(null);
            List<Throwable> handedOn = new ArrayList<>();
            // Installed before GatSDK.init; the assertSame below checks that an exception given to
            // the default handler after init still reaches this recorder.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
            GatSDK.init(app, "integrate");

            new Handler(Looper.getMainLooper()).post(() -> {
                throw new IllegalStateException("boom");
            });
            try {
                shadowOf(Looper.getMainLooper()).idle();
                // Reaching fail() would mean the posted runnable's exception did not come out of
                // idle().
                fail();
            } catch (IllegalStateException e) {
                // as the runtime does with an exception that leaves the main loop
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                assertSame(e, handedOn.get(0));
            }
            File[] records = app.getFilesDir().listFiles((d, n) -> n.startsWith("gat_crash_"));
            // Exactly one record file must exist while offline.
            assertEquals(1, records.length);

            shadowOf(cm).setActiveNetworkInfo(network);
            // The record file is gone once its upload has gone through.
            waitFor(() -> !records[0].exists());
            assertEquals(1, stub.crashes().size());
            JSONObject crash = new JSONObject(stub.crashes().get(0));
            assertTrue(crash.getString("stackTrace").contains("IllegalStateException: boom"));
            // The stored thread name must be the main looper's thread, where the exception was
            // thrown.
            assertEquals(Looper.getMainLooper().getThread().getName(), crash.getString("thread"));
            assertEquals("integrate", crash.getString("appState"));
            assertEquals(app.getPackageName(), crash.getString("pkgName"));

            // No sync has been posted before activeCount is called.
            assertEquals(0, stub.syncs().size());
            GatSDK.activeCount();
            waitFor(() -> stub.syncs().size() > 0);
            JSONObject sync = new JSONObject(stub.syncs().get(0));
            assertEquals(GatSDKConfig.DEVICEID_VALUE, sync.getString("deviceId"));
        } finally {
            GatSDKConfig.UPLOAD_INTERVAL = 500000;
            stub.stop();
        }
    }

    /**
     * Polls every 100 ms for at most 100 rounds, about ten seconds, without idling the main
     * looper; the final assertTrue turns a timeout into a test failure.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }
}
