/*
 * Runs ProxyFileServer against the BackendStub and raw sockets. A request path of the form
 * /res/<host:port>/<path> names the remote resource. The first GET fetches it remotely, a repeat
 * is served from the cache and recorded in the CachedResource table, and the X-gj-proxy header
 * tells which source was used. Error statuses from the remote are passed on and POST is refused. A
 * cached no-cache copy whose refresh breaks off is still returned whole.
 */
package com.oblalor.jianzhi.html5.webserver;

import static org.junit.Assert.assertEquals;

import com.oblalor.jianzhi.JZAppConfig;
import com.oblalor.jianzhi.html5.db.Html5Database;
import com.oblalor.jianzhi.html5.db.Html5Database.ORMCachedItem;
import com.oblalor.jianzhi.utils.StreamUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.List;

import stubserver.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class ProxyFileServerTest {

    private static HttpURLConnection open(String method, String path) throws Exception {
        // The proxy listens on loopback at port 8754, the same port getProxyUrl appends to URLs.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8754" + path).openConnection();
        c.setRequestMethod(method);
        return c;
    }

    @Test
    public void fetchesRemoteOnceThenServesCacheAndPassesOnFailures() throws Exception {
        JZAppConfig.init(RuntimeEnvironment.getApplication());
        BackendStub stub = BackendStub.start(0);
        ProxyFileServer server = ProxyFileServer.getInstance();
        server.start();
        try {
            String res = "/res/127.0.0.1:" + stub.port() + "/files/h5/app.js";
            HttpURLConnection c = open("GET", res);
            assertEquals(200, c.getResponseCode());
            assertEquals("remote", c.getHeaderField("X-gj-proxy"));
            assertEquals("var app = {name: 'jianzhi'};", StreamUtil.readStringFromInputStream(c.getInputStream()).trim());

            c = open("GET", res);
            assertEquals("local", c.getHeaderField("X-gj-proxy"));
            assertEquals("var app = {name: 'jianzhi'};", StreamUtil.readStringFromInputStream(c.getInputStream()).trim());
            List<ORMCachedItem> rows = new Html5Database().query("SELECT * FROM CachedResource", ORMCachedItem.class);
            assertEquals(1, rows.size());
            assertEquals(stub.url() + "/files/h5/app.js", rows.get(0).uri);
            // The stub logged a single request for the file, so the second GET never reached the
            // remote side.
            assertEquals(1, stub.log().stream().filter(l -> l.contains("/files/h5/app.js")).count());

            // nothing cached and the stand-in lacks the file: its status is passed on
            assertEquals(404, open("GET", "/res/127.0.0.1:" + stub.port() + "/files/none.js").getResponseCode());
            // Only GET is served; a POST to the same resource gets 405.
            assertEquals(405, open("POST", res).getResponseCode());

            // a no-cache copy whose refresh breaks off midway is still served whole
            ServerSocket remote = new ServerSocket(0);
            // A one-off remote that serves exactly two connections. The first gets a complete
            // 4-byte body marked no-cache. The second gets a chunked reply that announces 9 bytes,
            // sends 3 and closes.
            new Thread(() -> {
                for (String rsp : new String[] {"Cache-Control: no-cache\r\nContent-Length: 4\r\n\r\ngood", "Transfer-Encoding: chunked\r\n\r\n9\r\nbro"}) {
                    try (Socket s = remote.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                        while (!in.readLine().isEmpty()) ;
                        s.getOutputStream().write(("HTTP/1.1 200 OK\r\nConnection: close\r\n" + rsp).getBytes());
                    } catch (IOException e) {
                    }
                }
            }).start();
            // The first GET caches good. The second must revalidate because of no-cache, and when
            // that refresh is cut short the cached good is returned in full.
            for (int i = 0; i < 2; i++) {
                c = open("GET", "/res/127.0.0.1:" + remote.getLocalPort() + "/r.js");
                assertEquals("good", StreamUtil.readStringFromInputStream(c.getInputStream()).trim());
            }
            remote.close();
            // The port goes in as the last query parameter and stays ahead of the fragment.
            assertEquals("http://h/a.html?x=1&port=8754#top", ProxyFileServer.getProxyUrl("http://h/a.html?x=1#top"));
        } finally {
            server.stop();
            stub.stop();
        }
    }
}
