/*
 * Exercises RequestRunner and TrafficStats against the BackendStub and against hand-made sockets.
 * run queues a request and blocks on a latch that onHttpComplete releases, so each test gets the
 * final Response on its own thread. The tests cover a GET saved to a file, a multipart upload, a
 * form post, and a chunked body cut short that leads to exactly two connections. They also cover
 * counters that fall after a reboot and traffic totals kept per URI and per day.
 */
package com.oblalor.jianzhi.http.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.oblalor.jianzhi.JZAppConfig;
import com.oblalor.jianzhi.trafficstat.TrafficStats;
import com.oblalor.jianzhi.trafficstat.UriUsage;
import com.oblalor.jianzhi.utils.StreamUtil;
import com.oblalor.jianzhi.utils.TimeUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class RequestRunnerTest {
    private BackendStub stub;

    @Before
    public void setUp() {
        JZAppConfig.init(RuntimeEnvironment.getApplication());
        stub = BackendStub.start(0);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Waits at most 30 seconds. The latch's countDown happens-before await returns, so answer[0]
     * written on the listener's thread is visible here.
     */
    static Response run(Request request) throws Exception {
        // A one-element array, because the anonymous listener can only write through an
        // effectively final local.
        final Response[] answer = new Response[1];
        final CountDownLatch done = new CountDownLatch(1);
        request.setResponseListener(new ResponseListener() {
            @Override
            public void onHttpProgress(boolean isUpload, long totalByte, long currentByte) {
            }

            @Override
            public void onHttpComplete(Request request, Response response) {
                answer[0] = response;
                done.countDown();
            }
        });
        RequestRunner.getInstance().queueRequest(request);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return answer[0];
    }

    @Test
    public void getAndMultipartPostReachTheServer() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "banner.png");
        Request get = new Request();
        get.setUrl(stub.url() + "/img/banner_bj1.png");
        // With a save path the body lands in that file. The response stream is closed first, and
        // only then is the file expected to hold data.
        get.setResponseSavePath(png.getAbsolutePath());
        Response got = run(get);
        assertEquals(200, got.getStatusCode());
        got.getInputStream().close();
        assertTrue(png.length() > 0);

        Request post = new Request();
        post.setMethod(Request.POST);
        post.setUrl(stub.url() + "/UploadFile.inc.php");
        post.addParam("type", "image");
        UploadFile file = new UploadFile();
        file.fieldName = "file";
        file.filePath = png.getAbsolutePath();
        file.contentType = "image/png";
        // The file saved by the GET is reused as the upload. The stub logs its byte count and the
        // URL it hands back, which the log assertion matches.
        post.addUploadFile(file);
        Response answer = run(post);
        assertTrue(answer.isSuccessful());
        String url = new JSONObject(StreamUtil.readStringFromInputStream(answer.getInputStream())).getString("url");
        assertTrue(url, url.endsWith(".png"));
        assertTrue(stub.log().contains("upload " + png.length() + " bytes -> " + url));
        // After the upload, no open descriptor of this process may point at the uploaded file, so
        // the runner must have closed it.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(png.getCanonicalPath(), fd.getCanonicalPath());
        }

        Request form = new Request();
        form.setMethod(Request.POST);
        form.setUrl(stub.url() + "/api/v1/client/bindDevToken");
        // The value holds &, =, + and a space, all of which form encoding must escape, plus
        // non-ASCII text; the stub's log shows it decoded back unchanged.
        form.addParam("DeviceID", "a&b=1+1 北京");
        assertTrue(run(form).isSuccessful());
        assertTrue(stub.log().toString(), stub.log().contains("bindDevToken DeviceID=a&b=1+1 北京"));
    }

    @Test
    public void aBodyCutShortFailsAndIsTriedAgain() throws Exception {
        final ServerSocket server = new ServerSocket(0);
        final AtomicInteger accepted = new AtomicInteger();
        new Thread(() -> {
            while (true) {
                try (Socket s = server.accept()) {
                    accepted.incrementAndGet();
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n10\r\nabc".getBytes("UTF-8"));
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
        Request get = new Request();
        get.setUrl("http://127.0.0.1:" + server.getLocalPort() + "/cut");
        Response answer = run(get);
        server.close();
        // The runner reports the failure as status -2, and the server saw two connections, one
        // first try and one retry.
        assertEquals(-2, answer.getStatusCode());
        assertEquals(2, accepted.get());
    }

    /**
     * A shadow for the platform TrafficStats that returns fixed totals of 3000 bytes sent and 10
     * received.
     */
    @Implements(android.net.TrafficStats.class)
    public static class RebootedCounters {
        @Implementation
        protected static long getUidTxBytes(int uid) {
            return 3000;
        }

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return 10;
        }
    }

    @Test
    @Config(shadows = RebootedCounters.class)
    public void countersResetByARebootAddNoUsage() throws Exception {
        // The saved totals are 1000 each on wifi. With the shadow, the received total drops from
        // 1000 to 10, as when the counters restart after a reboot.
        RuntimeEnvironment.getApplication().getSharedPreferences("TrafficStats", 0).edit().putInt("LastNetworkType",
                TrafficStats.WIFI).putLong("LastTotalTx", 1000).putLong("LastTotalRx", 1000).commit();
        // The singleton is cleared through reflection, so getInstance builds a new TrafficStats
        // that starts from the prepared preferences.
        Field instance = TrafficStats.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        TrafficStats.getInstance().start();
        // With a counter that went down, the wifi total for any range is null rather than an
        // amount.
        assertNull(TrafficStats.getInstance().getGlobalTotalUsage(TrafficStats.WIFI, null, null));
    }

    @Test
    public void trafficIsCountedPerUriAndDay() throws Exception {
        TrafficStats stats = TrafficStats.getInstance();
        stats.start();
        Request get = new Request();
        get.setUrl(stub.url() + "/files/h5/index.html?v=1");
        Response answer = run(get);
        int body = StreamUtil.readStringFromInputStream(answer.getInputStream()).getBytes("UTF-8").length;

        int type = TrafficStats.getCurrentNetworkType();
        // Usage is kept per day, so the query spans only today.
        String today = TimeUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
        // Usage is grouped by the URL cut back to its first path segment: a request for
        // /files/h5/index.html?v=1 counts under /files/.
        String uri = stub.url() + "/files/";
        List<UriUsage> usages = stats.getUriUsages(type, uri, today, today);
        // The counts can appear after the response is handed over, so this polls up to 100 times
        // at 100 ms intervals until received bytes show up.
        for (int i = 0; i < 100 && (usages.isEmpty() || usages.get(0).receiveBytes == 0); i++) {
            Thread.sleep(100);
            usages = stats.getUriUsages(type, uri, today, today);
        }
        UriUsage u = usages.get(0);
        assertEquals(1, u.requestCount);
        // Both directions include header bytes: sent exceeds the request line alone, and received
        // exceeds the body plus the status line and header end.
        assertTrue(u.sendBytes > ("GET /files/h5/index.html?v=1 HTTP/1.1\r\n").length());
        assertTrue(u.receiveBytes > body + "HTTP/1.1 200 OK\r\n\r\n".length());
        assertEquals(u.sendBytes + u.receiveBytes, u.totalBytes);
        assertEquals(TimeUtil.parseTime(today, "yyyy-MM-dd"), u.date);
        // The first per-URI total for the day is this group, with the same byte total.
        UriUsage total = stats.getUriTotalUsages(type, today, today).get(0);
        assertEquals(uri, total.uri);
        assertEquals(u.totalBytes, total.totalBytes);
    }
}
