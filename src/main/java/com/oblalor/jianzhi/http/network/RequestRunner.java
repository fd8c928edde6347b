/*
 * Runs the app's HTTP requests through one shared HttpURLConnection-based executor. Requests are
 * queued on a fixed pool of seven threads ordered by request priority or, for foreground work when
 * the pool is busy, run on extra short-lived threads. executeRequest builds the URL and headers,
 * writes a form or multipart body, reads the status and follows GET redirects. It then turns the
 * body into a stream that outlives the connection, buffered in memory or saved to a file. Default
 * headers in a shared, locked list join every request unless it sets the same name; cancellation
 * is polled between steps, and each attempt is traced under its own transaction id.
 */
package com.oblalor.jianzhi.http.network;

import android.content.Context;
import android.text.TextUtils;

import com.oblalor.jianzhi.JZAppConfig;
import com.oblalor.jianzhi.trafficstat.TrafficTracker;
import com.oblalor.jianzhi.utils.DLog;
import com.oblalor.jianzhi.utils.FileUtil;
import com.oblalor.jianzhi.utils.NameValuePair;
import com.oblalor.jianzhi.utils.NetworkUtil;
import com.oblalor.jianzhi.utils.StreamUtil;
import com.oblalor.jianzhi.utils.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

public class RequestRunner {
    /**
     * Delimiter for multipart bodies: sent in the Content-Type header and, prefixed with "--", on
     * every part line and the closing line that writeMultiPart writes.
     */
    private static final String BOUNDARY = "---------------------------7da2137580612";
    /**
     * Number of counted attempts executeRequest makes; a followed redirect restarts the loop
     * without adding to the count.
     */
    private static final int REQUEST_EXECUTE_MAX_COUNT = 2;
    /**
     * Core and maximum pool size are both this value, so the pool never grows past seven threads
     * and further Workers wait in the unbounded priority queue.
     */
    private static final int THREAD_POOL_MAX_COUNT = 7;
    /**
     * Cap on the extra threads queueRequest starts outside the pool for foreground requests,
     * tracked by mCurrentUrgentThreadCount.
     */
    private static final int URGENT_THREAD_MAX_COUNT = 3;

    private static RequestRunner sInstance;

    /**
     * Milliseconds; applied to every connection in executeRequest, as is READ_TIMEOUT.
     */
    private static int CONNECTION_TIMEOUT = 20 * 1000;
    private static int READ_TIMEOUT = 20 * 1000;

    /**
     * Advanced once per attempt through the synchronized getTransactionId, so each log tag of the
     * form RequestRunner-#n names a single attempt.
     */
    private static int sTransactionId = 0;

    /**
     * Headers merged into every request by addDefaultRequestHeaders; the list object itself is the
     * lock for all reads and edits, so after setDefaultRequestHeaders swaps it, later locking uses
     * the new list.
     */
    private ArrayList<NameValuePair> mDefaultRequestHeaders = new ArrayList<NameValuePair>();

    private Context mContext;
    private File mCacheDir;

    private ThreadPoolExecutor mThreadPool;
    /**
     * Number of urgent threads now running; raised in queueRequest before a thread starts and
     * lowered when its request finishes.
     */
    private volatile int mCurrentUrgentThreadCount;

    /**
     * Creates the single instance lazily under the class lock, so concurrent first callers share
     * one pool.
     */
    public static synchronized RequestRunner getInstance() {
        if (sInstance == null) {
            sInstance = new RequestRunner();
        }
        return sInstance;
    }

    private RequestRunner() {
        // JZAppConfig.appContext must be set before the first getInstance call, since getCacheDir
        // is called on it right away.
        mContext = JZAppConfig.appContext;
        mCacheDir = new File(mContext.getCacheDir(), "network");
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }

        // With equal core and maximum counts, threads are created as tasks arrive up to seven and
        // then stay alive as core threads.
        mThreadPool = new ThreadPoolExecutor(THREAD_POOL_MAX_COUNT, THREAD_POOL_MAX_COUNT,
                0L, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(5, new Comparator<Runnable>() {

                    @Override
                    public int compare(Runnable lhs, Runnable rhs) {
                        // The casts rely on queueRequest submitting only Worker instances. The
                        // request whose Priority has the larger ordinal goes to the head: for
                        // ordinals 2 (lhs) and 0 (rhs) the result is 0 - 2 = -2, so lhs runs
                        // first.
                        Worker w1 = (Worker) lhs;
                        Worker w2 = (Worker) rhs;
                        return w2.mRequest.getPriority().ordinal()
                                - w1.mRequest.getPriority().ordinal();
                    }
                }));
    }

    /**
     * Keeps the caller's list object itself, which the add and remove methods below then edit in
     * place.
     */
    public void setDefaultRequestHeaders(ArrayList<NameValuePair> headers) {
        mDefaultRequestHeaders = headers;
    }

    /**
     * Null or empty values are ignored. With override, every entry of that name is removed and the
     * new pair appended; without it, the call returns if an entry already has this name and value,
     * else appends, so one name can hold several values. Example: with (A,1) present, adding (A,2)
     * without override leaves (A,1),(A,2); with override only (A,2).
     */
    public void addDefaultRequestHeader(String name, String value, boolean override) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        synchronized (mDefaultRequestHeaders) {
            // Walking backwards keeps the indexes of unvisited entries valid when one is removed.
            for (int i = mDefaultRequestHeaders.size() - 1; i >= 0; --i) {
                NameValuePair h = mDefaultRequestHeaders.get(i);
                if (h.name.equals(name)) {
                    // 找到相同name的item
                    if (override) {
                        // 如果是覆盖，那么删除改名字所在的item，下面再添加到末尾
                        mDefaultRequestHeaders.remove(i);
                    } else {
                        if (h.value.equals(value)) {
                            // 值一样，无需修改
                            return;
                        }
                    }
                }
            }
            mDefaultRequestHeaders.add(new NameValuePair(name, value));
        }
    }

    /**
     * Removes every entry with that name, scanning from the end so removals do not shift entries
     * still to be checked.
     */
    public void removeDefaultRequestHeader(String headerName) {
        synchronized (mDefaultRequestHeaders) {
            for (int i = mDefaultRequestHeaders.size() - 1; i >= 0; --i) {
                if (mDefaultRequestHeaders.get(i).name.equals(headerName)) {
                    mDefaultRequestHeaders.remove(i);
                }
            }
        }
    }

    /**
     * Goes to an urgent thread only when the pool reports seven active threads, the request is
     * FOREGROUND and fewer than three urgent threads run; anything else, including foreground work
     * past that cap, waits in the priority queue.
     */
    public void queueRequest(final Request request) {
        if (mThreadPool.getActiveCount() >= THREAD_POOL_MAX_COUNT
                && request.getPriority() == Request.Priority.FOREGROUND
                && mCurrentUrgentThreadCount < URGENT_THREAD_MAX_COUNT) {
            DLog.w("RequestRunner", "Thread pool active count exceed max count, "
                    + "spawn new thread to execute request with high priority...");
            mCurrentUrgentThreadCount++;
            new Thread() {
                @Override
                public void run() {
                    executeRequest(request);
                    mCurrentUrgentThreadCount--;
                }
            }.start();
        } else {
            mThreadPool.execute(new Worker(request));
        }
    }

    /**
     * Runs the request synchronously on the calling thread and returns the last attempt's
     * Response, or null if it was canceled; otherwise the listener's onHttpComplete receives that
     * same Response just before the return.
     */
    public Response executeRequest(Request request) {
        Response response = null;

        String transactionId;
        int connectTime = 0;
        // Example: two exceptions in a row, with the network up, raise connectTime to 2 and end
        // the loop with the status written by the second failure.
        while (connectTime < REQUEST_EXECUTE_MAX_COUNT) {
            InputStream in = null;
            // A fresh Response per attempt, so the error status codes written by one attempt
            // never carry over into the next.
            response = new Response();
            TraceParam traceParam = null;
            // A new id on every pass, so a retried or redirected attempt logs under its own tag.
            transactionId = String.valueOf(getTransactionId());
            HttpURLConnection conn = null;

            TrafficTracker tracker = new TrafficTracker();

            try {
                checkRequest(request);
                // Multipart applies only to requests that send a body and have files; a request
                // without output is sent with no body even if it has files.
                boolean isMultiPart = request.isDoOutput() && request.getUploadFiles().size() > 0;
                // This is the request's own list and is edited in place, so on a retry the
                // multipart branch removes the Content-Type it added last time and the form branch
                // finds the one it added, and neither is duplicated.
                ArrayList<NameValuePair> headers = request.getHeaders();
                if (request.isDoOutput()) {
                    if (isMultiPart) {
                        // Drops the last non-empty Content-Type the request set, so the header
                        // names the boundary that writeMultiPart uses.
                        removeHeader(headers, "Content-Type");
                        headers.add(new NameValuePair("Content-Type", "multipart/form-data;boundary="
                                + BOUNDARY));
                    } else if (findHeader(headers, "Content-Type") == null) {
                        // Added only when the request set no non-empty Content-Type, so a caller's
                        // own type is kept.
                        headers.add(new NameValuePair("Content-Type", "application/x-www-form-urlencoded"));
                    }
                }

                String url = request.getUrl();
                // Without a body the parameters go into the query string: a url ending in /p?a=1
                // with params b=2 ends in /p?a=1&b=2, and one ending in /p becomes /p?b=2.
                if (!request.isDoOutput()) {
                    String params = request.getParamString();
                    if (!TextUtils.isEmpty(params)) {
                        if (url.indexOf("?") > -1) {
                            url = new StringBuilder(url).append("&").append(params).toString();
                        } else {
                            url = new StringBuilder(url).append("?").append(params).toString();
                        }
                    }
                }

                // Cancellation is checked again before each costly step: opening the connection,
                // sending the body, waiting for the status and reading the body.
                checkRequest(request);
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(CONNECTION_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setRequestMethod(request.getMethod());
                conn.setDoInput(true);
                for (NameValuePair h : headers) {
                    conn.addRequestProperty(h.name, h.value);
                }
                // Request headers go on first; defaults are added only for names the request did
                // not set with a value.
                this.addDefaultRequestHeaders(conn, headers);

                // Snapshot taken before any body is written or the status read, because
                // HttpURLConnection stops exposing request properties once connected; trace logs
                // from it.
                Map<String, List<String>> requestHeaders = conn.getRequestProperties();
                checkRequest(request);

                String multipartFakeBody = null;
                if (request.isDoOutput()) {
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    if (isMultiPart) {
                        multipartFakeBody = this.writeMultiPart(conn, request, headers, tracker);
                    } else {
                        // For body requests the tracker sees the request before the bytes sent;
                        // GET requests are reported to it only after the status arrives.
                        tracker.onSendRequest(conn.getURL().toString(), headers, conn.getRequestMethod());
                        String postBody = request.getPostBody();
                        if (!TextUtils.isEmpty(postBody)) {
                            // Sent as UTF-8 bytes; an empty body writes nothing although the
                            // connection is still set for output.
                            byte[] data = postBody.getBytes("utf-8");
                            DataOutputStream outputStream =  new DataOutputStream(conn.getOutputStream());
                            outputStream.write(data);
                            outputStream.close();
                            tracker.onSendData(data);
                        }
                    }
                }

                // TRACE
                traceParam = new TraceParam();
                // Holds what trace needs for this attempt; mInputStream is filled in later, once
                // the body has been buffered.
                traceParam.mTransactionId = transactionId;
                traceParam.mConn = conn;
                traceParam.mRequest = request;
                traceParam.mResponse = response;
                traceParam.mRequestHeaders = requestHeaders;
                traceParam.mMultipartFakeBody = multipartFakeBody;


                checkRequest(request);

                // Sends the request and blocks until the status line arrives; a read timeout
                // surfaces as an IOException and is handled by the retry logic.
                response.mStatusCode = conn.getResponseCode();
                response.mHeaders = parseResponseHeaders(conn);
                if (!request.isDoOutput()) {
                    tracker.onSendRequest(conn.getURL().toString(), headers, conn.getRequestMethod());
                }
                tracker.onReceiveResponse(conn.getResponseCode(), conn.getResponseMessage(), response.mHeaders);

                checkRequest(request);

                // Statuses of 400 and above are read from the error stream, since getInputStream
                // throws for them.
                if (response.mStatusCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                    in = conn.getInputStream();
                } else {
                    in = conn.getErrorStream();
                }

                // redirect
                if (isRedirected(response.mStatusCode)) {
                    // Only GET responses with a Location header are followed; the new request
                    // keeps priority, save path and listener but none of the original headers or
                    // parameters.
                    Request newReq = createRedirectRequest(conn, request);
                    if (newReq != null) {
                        request = newReq;
                        // The redirect response is logged before the loop runs the new request;
                        // its body is never read.
                        trace(traceParam);
                        continue;
                    } else {
                        // An unfollowable redirect ends the loop with this status and no body
                        // stream.
                        response.mStatusCode = Response.STATUS_UNKNOWN_ERROR;
                    }
                } else {
                    // A successful body goes to a file when a save path is set or it is larger
                    // than 500 KB, otherwise it is buffered in memory; either way the stream stays
                    // readable after the disconnect in the finally block.
                    File localFile = getResponseSaveFile(conn, request, response);
                    if (localFile != null) {
                        // The file holds the bytes as received, so a gzip body is stored
                        // compressed and unpacked only as it is read back.
                        saveResponseToFile(request, conn, in, localFile, tracker);
                        in = new FileInputStream(localFile);
                        if ("gzip".equals(conn.getHeaderField("Content-Encoding"))) {
                            in = new GZIPInputStream(in);
                        }
                    } else {
                        in = flushInputStream(request, in, tracker);
                        if ("gzip".equals(conn.getHeaderField("Content-Encoding"))) {
                            in = flushInputStream(request, new GZIPInputStream(in), null);
                        }
                    }

                    response.mInputStream = in;
                    // A FileInputStream, or a GZIPInputStream over one, does not support mark, so
                    // trace logs only its available byte count.
                    traceParam.mInputStream = in;
                }
                checkRequest(request);
                // The upload loop counts only file bytes and stays below the padded total from
                // getUploadFileTotalByte, so the finished upload is reported here as total of
                // total.
                if (isMultiPart && request.getResponseListener() != null) {
                    long totalByte = getUploadFileTotalByte(request);
                    request.getResponseListener().onHttpProgress(true, totalByte, totalByte);
                }
                trace(traceParam);
                break;
            } catch (RequestCancelException e) {
                DLog.e(getTraceTag(transactionId), e);
                // Returns at once, so onHttpComplete is not called for a canceled request.
                return null;
            } catch (IOException e) {
                DLog.e(getTraceTag(transactionId), e);
                // An IOException with the network up counts as one retry and gives
                // STATUS_CONNECTION_TIMEOUT. With no network the loop stops at once with
                // STATUS_CONNECTION_UNAVAILABLE, since retrying cannot help.
                if (NetworkUtil.isNetworkAvailable(JZAppConfig.appContext)) {
                    connectTime++;
                    response.mStatusCode = Response.STATUS_CONNECTION_TIMEOUT;
                } else {
                    response.mStatusCode = Response.STATUS_CONNECTION_UNAVAILABLE;
                    break;
                }
            } catch (Exception e) {
                // Any other failure, such as a malformed URL, also retries and leaves
                // STATUS_UNKNOWN_ERROR if the last attempt fails.
                DLog.e(getTraceTag(transactionId), e);
                connectTime++;
                response.mStatusCode = Response.STATUS_UNKNOWN_ERROR;
            } finally {
                // Runs for every attempt, including canceled and redirected ones, so the tracker
                // is closed and the connection released before the next pass or the return.
                if (tracker != null) {
                    tracker.onComplete();
                }
                if (conn != null) {
                    try {
                        conn.disconnect();
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Reached after success, after a failed final attempt, or after a stop for lack of
        // network; the listener gets the last Response in each case.
        if (request.getResponseListener() != null) {
            request.getResponseListener().onHttpComplete(request, response);
        }
        return response;
    }

    /**
     * Throws an unchecked exception so cancellation can unwind out of nested helpers;
     * executeRequest catches it ahead of its general Exception handler.
     */
    private void checkRequest(Request request) {
        if (request.isCanceled()) {
            throw new RequestCancelException("request has already been canceled!");
        }
    }

    /**
     * Streams the body straight to the connection: one part per parameter, one per file with its
     * bytes copied in 4 KB chunks, then the closing delimiter. Returns a text copy of the body
     * with each file's content replaced by a [file, N bytes] marker, which trace logs instead of
     * binary data.
     */
    private String writeMultiPart(HttpURLConnection conn, Request request,
            ArrayList<NameValuePair> headers, TrafficTracker tracker) throws IOException {
        OutputStream out = conn.getOutputStream();
        StringBuilder fakeBody = new StringBuilder();
        StringBuilder sb = new StringBuilder();

        ArrayList<NameValuePair> params = request.getParams();
        for (NameValuePair nv : params) {
            sb.append("--").append(BOUNDARY).append("\r\n");
            sb.append("Content-Disposition: form-data; name=\"" + nv.name + "\"" + "\r\n\r\n");
            sb.append(nv.value);
            sb.append("\r\n");
        }
        fakeBody.append(sb.toString());
        byte[] data = sb.toString().getBytes("UTF-8");
        out.write(data);
        tracker.onSendRequest(conn.getURL().toString(), headers, conn.getRequestMethod());
        tracker.onSendData(data);

        // 此求当前上传的文件的总大小
        long currentByte = 0;
        ArrayList<UploadFile> uploadFiles = request.getUploadFiles();
        long totalByte = getUploadFileTotalByte(request);
        for (UploadFile file : uploadFiles) {
            if (TextUtils.isEmpty(file.fileName)) {
                // A missing file name is taken from the last path segment, so dir/b.jpg gives
                // b.jpg.
                file.fileName = file.filePath.substring(file.filePath.lastIndexOf("/") + 1);
            }
            sb.setLength(0);
            sb.append("--").append(BOUNDARY).append("\r\n");
            sb.append("Content-Disposition: form-data;name=\"" + file.fieldName + "\";filename=\""
                    + file.fileName + "\"" + "\r\n");
            sb.append("Content-Type: " + file.contentType + "\r\n\r\n");
            fakeBody.append(sb.toString());
            data = sb.toString().getBytes("UTF-8");
            out.write(data);
            tracker.onSendData(data);

            int len = 0;
            byte[] buf = new byte[1024 * 4];
            FileInputStream fis = new FileInputStream(file.filePath);
            // Starting at 0 makes the first chunk always report progress; later reports come at
            // most every 200 ms unless the count equals the total.
            long updateTime = 0;
            try {
                while ((len = fis.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    currentByte += len;

                    // The tracker gets a copy of exactly len bytes, because buf is overwritten by
                    // the next read.
                    byte[] bytes = new byte[len];
                    System.arraycopy(buf, 0, bytes, 0, len);
                    tracker.onSendData(bytes);

                    // Checked after each chunk, so a cancel stops the upload within one 4 KB
                    // write.
                    checkRequest(request);
                    if (totalByte > 0
                            && (currentByte == totalByte || System.currentTimeMillis() - updateTime > 200)) {
                        if (request.getResponseListener() != null) {
                            request.getResponseListener().onHttpProgress(false, totalByte, currentByte);
                            updateTime = System.currentTimeMillis();
                        }
                    }
                }
            } finally {
                StreamUtil.closeStream(fis);
            }

            // The marker shows the file's length on disk at this point, not a count of the bytes
            // written.
            fakeBody.append("[file, ").append(new File(file.filePath).length()).append(" bytes]");
            fakeBody.append("\r\n");
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The closing delimiter is "--" followed by BOUNDARY and "--".
        String endLine = "--" + BOUNDARY + "--";
        fakeBody.append(endLine);
        data = endLine.getBytes("UTF-8");
        out.write(data);
        tracker.onSendData(data);

        return fakeBody.toString();
    }

    /**
     * Names are matched against the request's own header list, not the connection, so a request
     * header with an empty value does not hold back the default of the same name.
     */
    private void addDefaultRequestHeaders(HttpURLConnection conn,
            ArrayList<NameValuePair> userSpecified) {
        if (mDefaultRequestHeaders != null) {
            synchronized (mDefaultRequestHeaders) {
                for (NameValuePair def : mDefaultRequestHeaders) {
                    if (!TextUtils.isEmpty(def.value)
                            && findHeader(userSpecified, def.name) == null) {
                        conn.addRequestProperty(def.name, def.value);
                    }
                }
            }
        }
    }

    /**
     * Matching is exact and case-sensitive, and entries with empty values count as absent; returns
     * the first match, or null.
     */
    private NameValuePair findHeader(ArrayList<NameValuePair> headers, String name) {
        NameValuePair h = null;
        for (NameValuePair temp : headers) {
            if (temp.name.equals(name) && !TextUtils.isEmpty(temp.value)) {
                h = temp;
                break;
            }
        }
        return h;
    }

    /**
     * Removes a single entry, the last one with this name and a non-empty value: with Content-Type
     * values a then b, only b goes.
     */
    private void removeHeader(ArrayList<NameValuePair> headers, String name) {
        for (int i = headers.size() - 1; i >= 0; --i) {
            if (headers.get(i).name.equals(name) && !TextUtils.isEmpty(headers.get(i).value)) {
                headers.remove(i);
                break;
            }
        }
    }

    /**
     * Sums the on-disk sizes of all upload files and, if the sum is positive, adds 1024 as room
     * for part headers. Files of 3000 and 5000 bytes give 9024; no files or only empty ones give
     * 0, which turns progress reports off.
     */
    private long getUploadFileTotalByte(Request request) {
        long bytes = 0;
        for (UploadFile uf : request.getUploadFiles()) {
            File file = new File(uf.filePath);
            bytes += file.length();
        }
        if (bytes > 0) {
            bytes += 1024;
        }
        return bytes;
    }

    /**
     * Only 301, 302 and 307 are followed; other 3xx codes come back as ordinary responses.
     */
    private boolean isRedirected(int statusCode) {
        return statusCode == 301 || statusCode == 302 || statusCode == 307;
    }

    private Request createRedirectRequest(HttpURLConnection conn, Request originalReq) {
        if (Request.GET.equals(originalReq.getMethod())) {
            String location = conn.getHeaderField("Location");
            if (location != null) {
                Request request = new Request();
                request.setMethod(Request.GET);
                request.setUrl(location);
                request.setPriority(originalReq.getPriority());
                request.setResponseSavePath(originalReq.getResponseSavePath());
                request.setResponseListener(originalReq.getResponseListener());
                return request;
            }
        }
        return null;
    }

    /**
     * Returns 0 when the header is absent, which callers read as unknown length: no progress
     * reports and no size-based caching to file.
     */
    private long getContentLength(HttpURLConnection conn) {
        long totalByte = 0;
        String contentLength = conn.getHeaderField("Content-Length");
        if (contentLength != null) {
            // A Content-Length that is not a number throws NumberFormatException, which the retry
            // loop treats as a STATUS_UNKNOWN_ERROR failure.
            totalByte = Long.parseLong(contentLength);
        }
        return totalByte;
    }

    /**
     * Unsuccessful responses never go to a file, even with a save path. Without a save path, a
     * successful body with Content-Length 600000 exceeds 512000 and goes to a cache file named by
     * the current time in milliseconds, while one of 400000 or with no length stays in memory.
     */
    private File getResponseSaveFile(HttpURLConnection conn, Request request, Response response) {
        if (!TextUtils.isEmpty(request.getResponseSavePath())) {
            if (response.isSuccessful()) {
                return new File(request.getResponseSavePath());
            }
        } else if (response.isSuccessful() && getContentLength(conn) > 1024 * 500) {
            return FileUtil.getCacheFile("net", String.valueOf(System.currentTimeMillis()));
        }
        return null;
    }

    /**
     * Copies the body into the file in 4 KB chunks, checking cancellation before each write and
     * reporting progress against Content-Length with the same 200 ms throttle as uploads; the file
     * stream is closed even when a read or write fails.
     */
    private void saveResponseToFile(Request request, HttpURLConnection conn, InputStream in,
            File file, TrafficTracker tracker) throws IOException {
        FileOutputStream fos = null;
        int len = 0;
        long currentByte = 0;
        long totalByte = getContentLength(conn);

        try {
            fos = new FileOutputStream(file);
            byte[] buf = new byte[1024 * 4];
            long updateTime = 0;
            while ((len = in.read(buf)) > -1) {
                checkRequest(request);
                fos.write(buf, 0, len);
                currentByte += len;
                byte[] bytes = new byte[len];
                System.arraycopy(buf, 0, bytes, 0, len);
                tracker.onReceiveData(bytes);
                if (totalByte > 0
                        && (currentByte == totalByte || System.currentTimeMillis() - updateTime > 200)) {
                    if (request.getResponseListener() != null) {
                        request.getResponseListener().onHttpProgress(false, totalByte, currentByte);
                        updateTime = System.currentTimeMillis();
                    }
                }
            }
            fos.flush();
        } finally {
            StreamUtil.closeStream(fos);
        }
    }

    /**
     * Reads the whole stream into memory in 512-byte chunks. IOExceptions are logged and rethrown;
     * any other Throwable, including the cancel exception from checkRequest, is logged and ends in
     * a null return.
     */
    private ByteArrayInputStream flushInputStream(Request request, InputStream in, TrafficTracker tracker)
            throws IOException {
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];

            int len;
            while ((len = in.read(buffer)) != -1) {
                checkRequest(request);
                baos.write(buffer, 0, len);
                if (tracker != null) {
                    byte[] bytes = new byte[len];
                    System.arraycopy(buffer, 0, bytes, 0, len);
                    tracker.onReceiveData(bytes);
                }
            }
            return new ByteArrayInputStream(baos.toByteArray());
        } catch (Throwable t) {
            DLog.e("RequestRunner", t);
            if (t instanceof IOException) {
                throw (IOException) t;
            }
        }
        return null;
    }

    /**
     * Flattens the header map into one pair per value; HttpURLConnection keys the status line
     * under null, which becomes an empty name here.
     */
    private ArrayList<NameValuePair> parseResponseHeaders(HttpURLConnection conn) {
        ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
        Map<String, List<String>> headMap = conn.getHeaderFields();
        Set<Map.Entry<String, List<String>>> mapping = null;
        if (headMap != null) {
            mapping = headMap.entrySet();
            for (Map.Entry<String, List<String>> entry : mapping) {
                String name = entry.getKey();
                if (name == null) {
                    name = "";
                }
                for (String value : entry.getValue()) {
                    NameValuePair h = new NameValuePair(name, value);
                    headers.add(h);
                }
            }
        }
        return headers;
    }

    /**
     * Builds one log entry per pass, only when DLog.DEBUG is set: method and URL, a URL-decoded
     * copy when there is a query, request headers from the snapshot, the body or multipart text
     * copy, then status, response headers and body.
     */
    private void trace(TraceParam traceParam) {
        if (DLog.DEBUG) {
            String tag = getTraceTag(traceParam.mTransactionId);
            StringBuilder log = new StringBuilder();
            try {
                log.append(traceParam.mRequest.getMethod()).append(" ")
                        .append(traceParam.mConn.getURL().toString()).append("\n");
                if (traceParam.mConn.getURL().toString().indexOf("?") > -1) {
                    log.append(traceParam.mRequest.getMethod()).append(" (formatted)")
                            .append(URLDecoder.decode(traceParam.mConn.getURL().toString(), "UTF-8"))
                            .append("\n");
                }
                if (traceParam.mRequest.getHeaders() != null) {
                    for (Map.Entry<String, List<String>> entry : traceParam.mRequestHeaders
                            .entrySet()) {
                        String name = entry.getKey();
                        if (!TextUtils.isEmpty(name)) {
                            for (String value : entry.getValue()) {
                                log.append(name).append(": ").append(value).append("\n");
                            }
                        }
                    }
                }
                if (traceParam.mRequest.getUploadFiles().size() > 0) {
                    log.append(" \n");
                    log.append(traceParam.mMultipartFakeBody).append("\n");
                } else if (traceParam.mRequest.isDoOutput()) {
                    log.append(" \n");
                    log.append(traceParam.mRequest.getPostBody()).append("\n");
                }
                log.append("==================================\n");
                log.append("HTTP/1.1 ").append(traceParam.mConn.getResponseCode()).append(" ")
                        .append(traceParam.mConn.getResponseMessage()).append("\n");
                Map<String, List<String>> headerFields = traceParam.mConn.getHeaderFields();
                if (headerFields != null) {
                    for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
                        String name = entry.getKey();
                        if (!TextUtils.isEmpty(name)) {
                            for (String value : entry.getValue()) {
                                log.append(name).append(": ").append(value).append("\n");
                            }
                        }
                    }
                }
                log.append(" \n");
                if (traceParam.mInputStream != null) {
                    // Reading the body for the log consumes the stream, so it is done only on
                    // streams that support reset; a ByteArrayInputStream resets to its start,
                    // leaving the body whole for the caller.
                    if (traceParam.mInputStream.markSupported()) {
                        String body = StreamUtil.readStringFromInputStream(traceParam.mInputStream);
                        traceParam.mInputStream.reset();
                        if (!TextUtils.isEmpty(body)) {
                            log.append("response body(formatted): ").append(StringUtil.ascii2Native(body))
                                    .append("\n");
                        }
                    } else {
                        log.append("response body: [").append(traceParam.mInputStream.available())
                                .append(" bytes]\n");
                    }
                }
                log.append("---------------------------------------------------------------------------------------\n");

                // Log level follows the outcome: saved-to-file requests log at debug, successes at
                // info, followed redirects at warn and the rest at error.
                if (traceParam.mRequest.getResponseSavePath() != null) {
                    DLog.d(tag, log.toString());
                } else {
                    if (traceParam.mResponse.isSuccessful()) {
                        DLog.i(tag, log.toString());
                    } else if (isRedirected(traceParam.mResponse.mStatusCode)) {
                        DLog.w(tag, log.toString());
                    } else {
                        DLog.e(tag, log.toString());
                    }
                }
            } catch (Exception e) {
                // A failure while building the log is logged rather than thrown, so it does not
                // reach executeRequest.
                DLog.e(tag, e);
            }
        }
    }

    private String getTraceTag(String transactionId) {
        return "RequestRunner-#" + transactionId;
    }

    /**
     * Shared by all threads; being static synchronized, two attempts get the same id only after
     * the int wraps around.
     */
    private static synchronized int getTransactionId() {
        return sTransactionId++;
    }

    /**
     * Pool task wrapping one request; the queue comparator reads mRequest to order waiting tasks.
     */
    private class Worker implements Runnable {

        private Request mRequest;

        private Worker(Request request) {
            this.mRequest = request;
        }

        @Override
        public void run() {
            executeRequest(mRequest);
        }
    }

    /**
     * Carries one attempt's connection, request, response, request header snapshot, multipart text
     * copy and buffered body to trace.
     */
    private static class TraceParam {
        private String mTransactionId;
        private HttpURLConnection mConn;
        private Request mRequest;
        private Response mResponse;
        private Map<String, List<String>> mRequestHeaders;
        private String mMultipartFakeBody;
        private InputStream mInputStream;
    }

    /**
     * Unchecked, so checkRequest can throw it from any helper without throws clauses.
     */
    private static class RequestCancelException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        private RequestCancelException(String msg) {
            super(msg);
        }
    }
}
