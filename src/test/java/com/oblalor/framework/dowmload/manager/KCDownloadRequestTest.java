/*
 * Robolectric tests for KCDownloadRequest against a BackendStub server and a slow local proxy in
 * front of it. The test class is itself the DownloadCallback and logs each callback as a string in
 * events, which the tests assert on. The proxy records each request's method and Range and counts
 * the bytes it sends, so a test can act mid-download and check what is asked again after a pause.
 * waitFor polls while idling the main looper so posted callbacks and broadcasts can run.
 */
package com.oblalor.framework.dowmload.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import stubserver.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class KCDownloadRequestTest implements DownloadCallback {
    private static final String APK = "/files/jianzhi-2.1.0.apk";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Where the download lands when no path is given; the .cfg beside it must exist while paused
     * and be gone after success or cancel.
     */
    private final File dest = new File(Environment.getExternalStorageDirectory(), "SohuDownload/jianzhi-2.1.0.apk");
    private final File cfg = new File(dest.getPath() + ".cfg");
    private final List<String> events = new ArrayList<>();
    /**
     * Synchronized because proxy handler threads add to it while the test thread reads it.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    /**
     * Bytes sent by the proxy over all requests, read from the test thread.
     */
    private final AtomicLong served = new AtomicLong();
    private BackendStub stub;
    private HttpServer slow;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port.
        stub = BackendStub.start(0);
        // passes the stand-in's answers on slowly, one at a time, noting the ranges asked and the bytes served
        slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", x -> {
            String range = x.getRequestHeaders().getFirst("Range");
            ranges.add(x.getRequestMethod() + " " + range);
            HttpURLConnection c = (HttpURLConnection) new URL(stub.url() + x.getRequestURI()).openConnection();
            c.setRequestMethod(x.getRequestMethod());
            c.setRequestProperty("Range", range);
            x.getResponseHeaders().set("Content-Length", "" + c.getContentLengthLong());
            // Without a Range header only headers go out (length -1 means no body), answering a
            // length query; with one, the backend's status and length are passed through.
            x.sendResponseHeaders(c.getResponseCode(), range == null ? -1 : c.getContentLengthLong());
            try (InputStream in = c.getInputStream(); OutputStream out = x.getResponseBody()) {
                byte[] b = new byte[4096];
                // Each 4096-byte chunk is followed by a 20 ms pause, leaving time to switch
                // networks mid-transfer.
                for (int n; range != null && (n = in.read(b)) > 0; served.addAndGet(n)) {
                    out.write(b, 0, n);
                    sleep(20);
                }
            }
        });
        // A thread pool serves several range requests at once rather than one after another.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.start();
    }

    @After
    public void tearDown() {
        slow.stop(0);
        stub.stop();
    }

    @Test
    public void downloadsTheFileAndOffersToInstallIt() throws Exception {
        new KCDownloadRequest(app, stub.url() + APK).startDownload(this);
        // The file must match the served bytes, the .cfg must be gone, and an ACTION_VIEW intent
        // for the file must have started.
        waitFor(() -> events.contains("success"));
        assertArrayEquals(apk(), Files.readAllBytes(dest.toPath()));
        assertFalse(cfg.exists());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(dest.getPath(), install.getData().getPath());
    }

    @Test
    public void pausesOffWifiAndGoesOnWhereItStopped() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        new KCDownloadRequest(app, "http://127.0.0.1:" + slow.getAddress().getPort() + APK).startDownload(this);
        int length = apk().length;
        // The network switches once half the file has been sent.
        waitFor(() -> served.get() >= length / 2);
        network(ConnectivityManager.TYPE_MOBILE);
        assertTrue(events.contains("netChanged"));
        // Gives the request time to stop and write its .cfg.
        sleep(200);
        assertTrue(cfg.exists());
        // Requests made so far; only those after wifi returns are summed below.
        int asked = ranges.size();
        network(ConnectivityManager.TYPE_WIFI);
        waitFor(() -> events.contains("success"));
        long again = 0;
        for (String r : ranges.subList(asked, ranges.size())) {
            assertTrue(r, r.startsWith("GET bytes="));
            String[] ab = r.substring("GET bytes=".length()).split("-");
            // An inclusive range a-b covers b-a+1 bytes: bytes=0-99 is 100.
            again += Long.parseLong(ab[1]) - Long.parseLong(ab[0]) + 1;
        }
        // Resuming must ask for some bytes but under three quarters of the file, so most of what
        // arrived before the pause is kept.
        assertTrue("asked again " + again + " of " + length, again > 0 && again < length * 3 / 4);
        assertArrayEquals(apk(), Files.readAllBytes(dest.toPath()));
    }

    @Test
    public void cancelRemovesTheFileAndItsCfg() throws Exception {
        String url = "http://127.0.0.1:" + slow.getAddress().getPort() + APK, other = stub.url() + "/files/other.apk";
        KCDownloadRequest request = new KCDownloadRequest(app, url);
        // Two requests are registered so cancelAllDownload covers more than one; only the first is
        // started.
        KCDownloadMgr.add2DownloadMgr(url, request);
        KCDownloadMgr.add2DownloadMgr(other, new KCDownloadRequest(app, other));
        request.startDownload(this);
        waitFor(() -> served.get() > 50000);
        KCDownloadMgr.cancelAllDownload();
        sleep(300);
        // Idling lets posted cancel callbacks run before the checks, which expect exactly start
        // then cancel.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dest.exists() || cfg.exists());
        assertEquals(List.of("start", "cancel"), events);
    }

    @Test
    public void reportsAFailedDownloadToAPath() {
        String url = stub.url() + "/files/none.apk";
        // The third argument gives the target path; the second event must be an error naming HTTP
        // 404, and the manager's flag for the URL must read false.
        new KCDownloadRequest(app, url, new File(app.getCacheDir(), "none.apk").getPath()).startDownload(this);
        waitFor(() -> events.size() == 2);
        assertTrue(events.toString(), events.get(1).startsWith("error java.io.IOException: HTTP 404"));
        assertFalse(KCDownloadMgr.mKCDownloadingMap.get(url));
    }

    @Test
    public void deletesTheApkOnceItsPackageIsAdded() throws Exception {
        File apk = new File(app.getCacheDir(), "test.apk");
        Files.copy(new File("target/gatsdktest.ap_").toPath(), apk.toPath());
        KCDownloadRequest request = new KCDownloadRequest(app, stub.url() + APK, apk.getPath());
        // A PACKAGE_ADDED intent is handed to the receiver directly; the file at the request's
        // path must then be gone.
        new DownloadReceiver(app, request).onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.oblalor.gatsdk.test")));
        assertFalse(apk.exists());
    }

    private byte[] apk() throws IOException {
        return new URL(stub.url() + APK).openStream().readAllBytes();
    }

    private void network(int type) {
        // Sets a connected network of the given type, broadcasts the connectivity change and idles
        // the looper so receivers see it.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(BooleanSupplier condition) {
        // Polls up to 1000 times at 10 ms, about ten seconds, then asserts, printing the events on
        // failure.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(events.toString(), condition.getAsBoolean());
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each callback logs a short tag into events; progress is not recorded.
     */
    public void startDownload() { events.add("start"); }
    public void onProgressUpdate(long downloadedBytes, long fileLength, int currentSpeed) { }
    public void downloadSuccess() { events.add("success"); }
    public void onError(long downloadedBytes, Throwable exception) { events.add("error " + exception); }
    public void onRequestCancel() { events.add("cancel"); }
    public void downloadNetChanged() { events.add("netChanged"); }
    public void downloadFileDelete() { events.add("deleted"); }
}
