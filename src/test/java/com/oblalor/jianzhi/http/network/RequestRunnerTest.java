package com.oblalor.jianzhi.http.network;

import static org.junit.Assert.assertEquals;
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

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

    static Response run(Request request) throws Exception {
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
        get.setResponseSavePath(png.getAbsolutePath());
        assertEquals(200, run(get).getStatusCode());
        assertTrue(png.length() > 0);

        Request post = new Request();
        post.setMethod(Request.POST);
        post.setUrl(stub.url() + "/UploadFile.inc.php");
        post.addParam("type", "image");
        UploadFile file = new UploadFile();
        file.fieldName = "file";
        file.filePath = png.getAbsolutePath();
        file.contentType = "image/png";
        post.addUploadFile(file);
        Response answer = run(post);
        assertTrue(answer.isSuccessful());
        String url = new JSONObject(StreamUtil.readStringFromInputStream(answer.getInputStream())).getString("url");
        assertTrue(url, url.endsWith(".png"));
        assertTrue(stub.log().contains("upload " + png.length() + " bytes -> " + url));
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
        String today = TimeUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
        String uri = stub.url() + "/files/";
        List<UriUsage> usages = stats.getUriUsages(type, uri, today, today);
        for (int i = 0; i < 100 && (usages.isEmpty() || usages.get(0).receiveBytes == 0); i++) {
            Thread.sleep(100);
            usages = stats.getUriUsages(type, uri, today, today);
        }
        UriUsage u = usages.get(0);
        assertEquals(1, u.requestCount);
        assertTrue(u.sendBytes > ("GET /files/h5/index.html?v=1 HTTP/1.1\r\n").length());
        assertTrue(u.receiveBytes > body + "HTTP/1.1 200 OK\r\n\r\n".length());
        assertEquals(u.sendBytes + u.receiveBytes, u.totalBytes);
        assertEquals(TimeUtil.parseTime(today, "yyyy-MM-dd"), u.date);
        UriUsage total = stats.getUriTotalUsages(type, today, today).get(0);
        assertEquals(uri, total.uri);
        assertEquals(u.totalBytes, total.totalBytes);
    }
}
