// Stand-in for the app's servers: the API server (/api/v1/client/...), the image upload service and the GatSDK collector.
// Start: java -cp <gson.jar>:<classes> stubserver.BackendStub 8080   (or -Dstub.port=8080; data file -Dstub.data=stubs/server/data.json)
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.*;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendStub {
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stub");
        t.setDaemon(true);
        return t;
    });
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final List<String> crashes = Collections.synchronizedList(new ArrayList<>());
    private final List<String> syncs = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> images = new ConcurrentHashMap<>(), files = new ConcurrentHashMap<>();
    private final AtomicInteger uploads = new AtomicInteger();
    private final ClientApi api;

    private BackendStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String text = Files.readString(Path.of(System.getProperty("stub.data", "stubs/server/data.json")), UTF_8);
        JsonObject data = JsonParser.parseString(text.replace("{base}", url())).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("images").entrySet()) {
            images.put(e.getKey(), png(Integer.decode(e.getValue().getAsString())));
        }
        data.getAsJsonObject("files").entrySet().forEach(e -> files.put(e.getKey(), e.getValue().getAsString().getBytes(UTF_8)));
        JsonObject app = data.getAsJsonObject("app");
        byte[] pkg = new byte[app.get("package_size").getAsInt()];  // the update package: deterministic bytes
        new Random(app.get("Version").getAsString().hashCode()).nextBytes(pkg);
        files.put(app.get("package").getAsString(), pkg);
        api = new ClientApi(this, data);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static BackendStub start(int port) {
        try {
            return new BackendStub(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] a) {
        BackendStub stub = start(a.length > 0 ? Integer.parseInt(a[0]) : Integer.getInteger("stub.port", 8080));
        System.out.println("BackendStub listening on " + stub.url());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public List<String> log() {
        return log;
    }

    public List<String> crashes() {
        return crashes;
    }

    public List<String> syncs() {
        return syncs;
    }

    void log(String line) {
        System.out.println("[stub] " + line);
        log.add(line);
    }

    private void handle(HttpExchange x) {
        try (x) {
            String path = x.getRequestURI().getPath();
            byte[] body = x.getRequestBody().readAllBytes();
            int status = path.startsWith("/api/v1/client/") ? api.handle(x, path.substring(15), new String(body, UTF_8))
                    : path.equals("/UploadFile.inc.php") ? upload(x, body)
                    : path.startsWith("/img/") ? serve(x, images.get(path.substring(5)), path)
                    : path.startsWith("/files/") ? serve(x, files.get(path.substring(7)), path)
                    : path.equals("/booster/index.php") ? collect(x, body)
                    : error(x, 404, "404", "NotFound", "没有这个地址");
            log(x.getRequestMethod() + " " + x.getRequestURI() + " -> " + status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Keeps the file (the first multipart part with a filename, else the first part, else the raw body) and answers its URL.
    private int upload(HttpExchange x, byte[] body) throws IOException {
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type")), file = null;
        if (type.contains("boundary=")) {
            String s = new String(body, ISO_8859_1), d = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
            for (int i = s.indexOf(d), next; i >= 0 && (next = s.indexOf(d, i + d.length())) > 0; i = next) {
                String part = s.substring(i + d.length(), next);
                int h = part.indexOf("\r\n\r\n");
                boolean named = h > 0 && part.substring(0, h).contains("filename=");
                if (h > 0 && (file == null || named)) file = part.substring(h + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
                if (named) break;
            }
        }
        byte[] b = file == null ? body : file.getBytes(ISO_8859_1);
        if (b.length == 0) return error(x, 400, "400", "EmptyFile", "没有收到图片");
        String name = "up" + uploads.incrementAndGet() + (b.length > 3 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G' ? ".png" : ".jpg");
        images.put(name, b);
        String url = url() + "/img/" + name;
        log("upload " + b.length + " bytes -> " + url);
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        return json(x, 200, o);
    }

    // GatSDK records: a raw DEFLATE of a JSON object, whatever Content-Encoding says.
    private int collect(HttpExchange x, byte[] body) throws IOException {
        String a = params(x.getRequestURI().getRawQuery()).get("a");
        List<String> into = "postCrash".equals(a) ? crashes : "postSync".equals(a) ? syncs : null;
        int errNo = into == null ? 2 : 0;
        try {
            Inflater inflater = new Inflater(true);
            inflater.setInput(body);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (into != null && !inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) throw new DataFormatException("incomplete");
                out.write(buf, 0, n);
            }
            if (into != null) into.add(JsonParser.parseString(out.toString(UTF_8)).getAsJsonObject().toString());
        } catch (Exception e) {
            errNo = 1;
        }
        log("collector " + a + " errNo=" + errNo);
        JsonObject o = new JsonObject();
        o.addProperty("errNo", errNo);
        return json(x, 200, o);
    }

    // Serves stored bytes; honours "Range: bytes=a-b", "bytes=a-" and "bytes=-n" with 206, and HEAD.
    private static int serve(HttpExchange x, byte[] b, String name) throws IOException {
        if (b == null) return error(x, 404, "404", "NotFound", "文件不存在");
        Headers h = x.getResponseHeaders();
        h.set("Content-Type", Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(name), "application/octet-stream"));
        h.set("Accept-Ranges", "bytes");
        long from = 0, to = b.length - 1;
        int status = 200;
        String range = x.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).trim().split("-", -1);
            from = r[0].isEmpty() ? Math.max(0, b.length - Long.parseLong(r[1])) : Long.parseLong(r[0]);
            to = r[0].isEmpty() || r[1].isEmpty() ? to : Math.min(to, Long.parseLong(r[1]));
            if (from > to) {
                h.set("Content-Range", "bytes */" + b.length);
                x.sendResponseHeaders(416, -1);
                return 416;
            }
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
            status = 206;
        }
        int len = (int) (to - from + 1);
        if (x.getRequestMethod().equals("HEAD") || len == 0) {
            h.set("Content-Length", String.valueOf(len));
            x.sendResponseHeaders(status, -1);
        } else {
            x.sendResponseHeaders(status, len);
            x.getResponseBody().write(b, (int) from, len);
        }
        return status;
    }

    // A 64x64 placeholder: one disc of the colour on white.
    private static byte[] png(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) {
            img.setRGB(i % 64, i / 64, Math.hypot(i % 64 - 32, i / 64 - 32) < 28 ? rgb : 0xFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static Map<String, String> params(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String p : raw == null ? new String[0] : raw.split("&")) {
            int i = p.indexOf('=');
            if (!p.isEmpty()) m.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), UTF_8));
        }
        return m;
    }

    static int json(HttpExchange x, int status, JsonElement body) throws IOException {
        byte[] b = body.toString().getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(status, b.length);
        x.getResponseBody().write(b);
        return status;
    }

    static int error(HttpExchange x, int status, String code, String name, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("name", name);
        o.addProperty("message", message);
        return json(x, status, o);
    }
}
