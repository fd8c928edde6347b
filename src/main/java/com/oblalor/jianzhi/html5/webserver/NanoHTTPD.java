/*
 * Wraps the org.nanohttpd server behind the app's own types so that subclasses never touch it. The
 * constructor builds an inner server whose serve wraps each incoming session in a Session and
 * calls this class's serve; a subclass overrides that, and the default answers 404. start, stop,
 * isAlive and getPort pass through to the inner server, with start turning an IOException into
 * false. Session ids come from one counter shared by all instances, and Response keeps its own
 * copy of each header it is given so the headers can be read back.
 */
package com.oblalor.jianzhi.html5.webserver;

import com.oblalor.jianzhi.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's small HTTP server API; the HTTP work is done by org.nanohttpd (fi.iki.elonen.NanoHTTPD).
 * Subclasses answer requests in serve(IHTTPSession).
 */
public abstract class NanoHTTPD {
    public static final String MIME_PLAINTEXT = "text/plain";

    /**
     * Shared by every instance. incrementAndGet makes the first id 1 and keeps ids unique across
     * server threads.
     */
    private static final AtomicInteger sSessionIds = new AtomicInteger();

    private final fi.iki.elonen.NanoHTTPD mServer;

    public NanoHTTPD(String hostname, int port) {
        mServer = new fi.iki.elonen.NanoHTTPD(hostname, port) {
            @Override
            public fi.iki.elonen.NanoHTTPD.Response serve(fi.iki.elonen.NanoHTTPD.IHTTPSession session) {
                // A new Session, and so a new id, is made for each session the inner server hands
                // over.
                return NanoHTTPD.this.serve(new Session(session));
            }
        };
    }

    /**
     * Returns false instead of throwing when the inner server's start fails with IOException; the
     * error goes to DLog.
     */
    public boolean start() {
        try {
            mServer.start();
            return true;
        } catch (IOException e) {
            DLog.e("NanoHTTPD", e);
            return false;
        }
    }

    public void stop() {
        mServer.stop();
    }

    public boolean isAlive() {
        return mServer.isAlive();
    }

    /**
     * Asks the inner server for the port it listens on rather than keeping the constructor's
     * value.
     */
    public int getPort() {
        return mServer.getListeningPort();
    }

    /** Answers the URIs a subclass does not handle. */
    public Response serve(IHTTPSession session) {
        return new Response(Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
    }

    public enum Method {
        GET, PUT, POST, DELETE, HEAD, OPTIONS, TRACE, CONNECT, PATCH, PROPFIND, PROPPATCH, MKCOL, MOVE, COPY, LOCK, UNLOCK
    }

    public interface IHTTPSession {
        Method getMethod();

        /** Header names are lower-cased. */
        Map<String, String> getHeaders();

        /** The path plus "?query" when there is one. */
        String getFullUri();

        String getSessionId();
    }

    private static class Session implements IHTTPSession {
        private final fi.iki.elonen.NanoHTTPD.IHTTPSession mSession;
        /**
         * Fixed when the Session is built, so repeated getSessionId calls on one session agree.
         */
        private final String mId = String.valueOf(sSessionIds.incrementAndGet());

        Session(fi.iki.elonen.NanoHTTPD.IHTTPSession session) {
            mSession = session;
        }

        @Override
        public Method getMethod() {
            // Maps by constant name; a method name this enum lacks makes valueOf throw
            // IllegalArgumentException.
            return Method.valueOf(mSession.getMethod().name());
        }

        @Override
        public Map<String, String> getHeaders() {
            return mSession.getHeaders();
        }

        @Override
        public String getFullUri() {
            String query = mSession.getQueryParameterString();
            // For example, uri /a with query x=1 gives /a?x=1, and a null query gives /a alone.
            return query == null ? mSession.getUri() : mSession.getUri() + "?" + query;
        }

        @Override
        public String getSessionId() {
            return mId;
        }
    }

    /**
     * Lets any code and message serve as a status. Code 404 with message Not Found gives the
     * description 404 Not Found and the status line HTTP/1.1 404 Not Found.
     */
    public static class CustomStatus implements fi.iki.elonen.NanoHTTPD.Response.IStatus {
        private final int mCode;
        private final String mMessage;

        public CustomStatus(int code, String message) {
            mCode = code;
            mMessage = message;
        }

        @Override
        public int getRequestStatus() {
            return mCode;
        }

        @Override
        public String getDescription() {
            return mCode + " " + mMessage;
        }

        public String getStatusLine() {
            return "HTTP/1.1 " + getDescription();
        }
    }

    public static class Status extends CustomStatus {
        public static final Status OK = new Status(200, "OK");
        public static final Status NOT_FOUND = new Status(404, "Not Found");
        public static final Status METHOD_NOT_ALLOWED = new Status(405, "Method Not Allowed");
        public static final Status REQUEST_TIMEOUT = new Status(408, "Request Timeout");

        /**
         * Private, so the four constants are the only Status values; other codes go through
         * CustomStatus.
         */
        private Status(int code, String message) {
            super(code, message);
        }
    }

    public static class Header {
        public String name;
        public String value;
    }

    public static class Response extends fi.iki.elonen.NanoHTTPD.Response {
        private final Map<String, String> mHeaders = new HashMap<String, String>();
        /** The URI this response answers, for logging. */
        public String fullUri;

        /** The body is sent chunked; null sends none. */
        public Response(CustomStatus status, String mimeType, InputStream data) {
            super(status, mimeType, data, -1);
        }

        public Response(CustomStatus status, String mimeType, String txt) {
            // Encodes the text as UTF-8 bytes and delegates to the stream constructor, so this
            // body is sent chunked too.
            this(status, mimeType, new ByteArrayInputStream(txt.getBytes(StandardCharsets.UTF_8)));
        }

        @Override
        public void addHeader(String name, String value) {
            super.addHeader(name, value);
            // Also stored in mHeaders for getHeaders; there, a repeated name keeps only its last
            // value.
            mHeaders.put(name, value);
        }

        public Map<String, String> getHeaders() {
            return mHeaders;
        }

        @Override
        public CustomStatus getStatus() {
            // The cast holds while the status comes from a constructor, since both constructors
            // accept only a CustomStatus.
            return (CustomStatus) super.getStatus();
        }
    }
}
