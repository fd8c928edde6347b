package com.oblalor.jianzhi.html5.webserver;

import android.content.Context;

import com.oblalor.jianzhi.JZAppConfig;
import com.oblalor.jianzhi.html5.db.Html5Database;
import com.oblalor.jianzhi.html5.db.Html5Database.ORMCachedItem;
import com.oblalor.jianzhi.utils.DLog;
import com.oblalor.jianzhi.utils.FileUtil;
import com.oblalor.jianzhi.utils.NetworkUtil;
import com.oblalor.jianzhi.utils.StreamUtil;
import com.oblalor.jianzhi.utils.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ProxyFileServer extends NanoHTTPD {
	private static final String DIR_HTML = "html5";
	private static final String DIR_CACHE = "cache";

	private static final String ASSET_RES = "app_html5.zip";
	/**
	 * Created lazily by getInstance; getProxyUrl also reads the running state and port through it.
	 */
	private static ProxyFileServer sInstance;
	private static final boolean VERBOSE = true;

	private Context mContext;
	private File mCacheDir;
	private Html5Database mHtml5Database;
	/**
	 * Number of start calls not yet matched by stop; the server keeps running while this is above
	 * zero.
	 */
	private int mStartCount;

	/**
	 * Synchronized so that callers racing on the first call still share one server.
	 */
	public synchronized static ProxyFileServer getInstance() {
		if (sInstance == null) {
			sInstance = new ProxyFileServer();
		}
		return sInstance;
	}

	/**
	 * The cache directory is <app dir html5>/cache, created here so that fetched bodies can be
	 * written into it without further checks.
	 */
	private ProxyFileServer() {
		super("127.0.0.1", 8754);
		mContext = JZAppConfig.appContext;
		mHtml5Database = new Html5Database();
		mCacheDir = new File(mContext.getDir(DIR_HTML, Context.MODE_PRIVATE), DIR_CACHE);
		if (!mCacheDir.exists()) {
			mCacheDir.mkdirs();
		}
	}

	@Override
	public synchronized boolean start() {
		// Every call is counted, even when the server is already alive, so each caller must pair
		// it with one stop; two starts and one stop leave the server running.
		mStartCount++;
		return !isAlive() ? super.start() : true;
	}

	@Override
	public synchronized void stop() {
		// A stop with the count already at zero is ignored, so the count never goes negative.
		if (mStartCount > 0) {
			mStartCount--;
			if (mStartCount == 0) {
				super.stop();
				// clean cache when the server stops
				new CleanCacheThread().start();
			}
		}
	}

	private static interface UriHandler {
		Response handle(IHTTPSession session, String tag) throws IOException;
	}

	private class ResourceHandler implements UriHandler {
		@Override
		public Response handle(IHTTPSession session, String tag) throws IOException {
			String prefix = "/res/";
			String fullUri = session.getFullUri();
			final String originalUri = "http://" + fullUri.substring(fullUri.indexOf(prefix) + prefix.length());
			Response rsp;
			// Only GET is proxied; any other method gets 405 with no body.
			if (session.getMethod() == Method.GET) {
				// parse request header from h5
				ArrayList<Header> reqHeadersFromH5 = new ArrayList<Header>();
				// The page's headers are kept so they can be forwarded to the remote and stored
				// with the cached item.
				Map<String, String> tmp = session.getHeaders();
				for (Map.Entry<String, String> entry : tmp.entrySet()) {
					Header h = new Header();
					h.name = entry.getKey();
					h.value = entry.getValue();
					reqHeadersFromH5.add(h);
				}

				/*
				 * 1. get cached response from local db; if local cache is
				 * existed and valid, then return it
				 * 2. fetch resource from remote, if result is OK, then return
				 * result to browser, else return cached response
				 * 3. if localcache and remote is not available, this
				 * responsibility to html5
				 */
				boolean fromLocal = true;
				ORMCachedItem cachedItem = null;

				// step1
				ORMCachedItem local = getCachedResourceFromLocal(originalUri, reqHeadersFromH5);
				if (local != null && !shouldUpdateResource(local, tag)) {
					cachedItem = local;
					if (VERBOSE) {
						DLog.d(tag, "load from local: " + originalUri);
					}
					// Refreshing cachedTime in the row keeps a used entry among the newest
					// MAX_COUNT, so CleanCacheThread does not evict it.
					local.cachedTime = System.currentTimeMillis();
					// update record time
					mHtml5Database.execSql("UPDATE " + ORMCachedItem.TABLE_NAME + " SET " + ORMCachedItem.COLUMN_CACHED_TIME + "=" + System.currentTimeMillis()
							+ " WHERE " + ORMCachedItem.COLUMN_URI + "='" + escapeSql(originalUri) + "'");
				} else {
					// step2
					ORMCachedItem remote = fetchResourceFromRemote(originalUri, reqHeadersFromH5, tag);
					if (remote != null) {
						cachedItem = remote;
						// Only 200 responses are stored; other codes are forwarded to the page but
						// never written to the database.
						if (remote.responseCodeFromRemote == HttpURLConnection.HTTP_OK) { // only
																	// cache
																	// 200
																	// status
																	// response
							fromLocal = false;
							if (VERBOSE) {
								DLog.d(tag, "load from remote: " + originalUri);
							}
							// if uri exsited in db, delete existing rows
							mHtml5Database.execSql("DELETE FROM " + ORMCachedItem.TABLE_NAME + " WHERE " + ORMCachedItem.COLUMN_URI + "='" + escapeSql(originalUri) + "'");
							// save it to db
							@SuppressWarnings("unchecked")
							ArrayList<ORMCachedItem> items = new ArrayList<Html5Database.ORMCachedItem>();
							items.add(remote);
							mHtml5Database.insert(items);
						}
					} else {
						// cache is not valid and failed to fetch from
						// remote, use the local item only when it is not
						// null, otherwise leave it null
						if (local != null) {
							cachedItem = local;
						}
					}
				}

				// step3
				if (cachedItem != null) {
					// A 200 is answered with the saved file as body; any other code is replayed
					// with its status, message and headers and no body.
					if (cachedItem.responseCodeFromRemote == HttpURLConnection.HTTP_OK) {
						File localFile = new File(cachedItem.resSavedPath);
						// The row can outlive its file, for example after cleanup deleted it, in
						// which case the page gets 408.
						if (localFile.exists()) {
							rsp = new Response(Status.OK, null, new FileInputStream(cachedItem.resSavedPath));
							configResponseHeader(rsp, cachedItem);
							// X-gj-proxy tells the page whether the body came from the cache or
							// from the network during this request.
							rsp.addHeader("X-gj-proxy", fromLocal ? "local" : "remote");
						} else {
							rsp = new Response(Status.REQUEST_TIMEOUT, null, (InputStream) null);
						}
					} else {
						rsp = new Response(new CustomStatus(cachedItem.responseCodeFromRemote, cachedItem.responseMessageFromRemote), null,
								(InputStream) null);
						configResponseHeader(rsp, cachedItem);
					}
				} else {
					// With neither a cached item nor a remote answer, 408 leaves recovery to the
					// page.
					rsp = new Response(Status.REQUEST_TIMEOUT, null, (InputStream) null);
				}
			} else {
				rsp = new Response(Status.METHOD_NOT_ALLOWED, null, (InputStream) null);
			}
			// Kept on the response so printResponseToH5 can log which target was served.
			rsp.fullUri = originalUri;
			return rsp;
		}
	}

	@Override
	public Response serve(IHTTPSession session) {
		// The session id in the tag lets all log lines of one request be matched up.
		String tag = "html5-cache-stream#" + session.getSessionId();
		printRequestFromH5(session, tag);

		Response rsp = null;
		UriHandler h = getUriHandler(session.getFullUri());
		if (h != null) {
			try {
				rsp = h.handle(session, tag);
			} catch (IOException e) {
				// handle can throw from opening the cached file; the exception is rethrown
				// unchecked because serve declares none.
				throw new RuntimeException(e);
			}
		} else {
			// Paths that do not start with /res/ go to the default NanoHTTPD handling.
			rsp = super.serve(session);
		}

		printResponseToH5(rsp, tag);
		return rsp;
	}

	private UriHandler getUriHandler(String fullUri) {
		UriHandler h = null;
		if (fullUri.startsWith("/res/")) {
			h = new ResourceHandler();
		}
		return h;
	}

	// escapes single quotes for use inside an SQL string literal
	private static String escapeSql(String value) {
		// Doubles single quotes so a uri stays inside the quoted literal, e.g. "a'b" becomes
		// "a''b".
		return value.replace("'", "''");
	}

	/**
	 * Returns null when no row, or more than one row, matches the uri.
	 */
	private ORMCachedItem getCachedResourceFromLocal(String originalUri, ArrayList<Header> reqHeadersFromH5) {
		ORMCachedItem cachedItem = null;
		List<ORMCachedItem> items = mHtml5Database.query("SELECT * FROM " + ORMCachedItem.TABLE_NAME + " WHERE " + ORMCachedItem.COLUMN_URI + "='" + escapeSql(originalUri) + "'", ORMCachedItem.class);
		if (items.size() == 1) {
			cachedItem = items.get(0);
		}
		return cachedItem;
	}

	/**
	 * Returns true when the saved file is gone or the last Cache-Control header contains
	 * "no-cache"; an item without a saved path skips the file check.
	 */
	private boolean shouldUpdateResource(ORMCachedItem cachedItem, String tag) {
		boolean fail = false;
		if (cachedItem.resSavedPath != null) {
			File f = new File(cachedItem.resSavedPath);
			if (!f.exists()) {
				if (VERBOSE) {
					DLog.e(tag, "local file not exists!");
				}
				fail = true;
			}
		}
		if (!fail) {
			Header cacheHeader = getLastHeader(cachedItem.getResponseHeadersFromRemote(), "Cache-Control");
			if (cacheHeader != null && cacheHeader.value.indexOf("no-cache") > -1) {
				fail = true;
			}
		}
		return fail;
	}

	/**
	 * For a 200 the body is saved to the uri's cache file before the item is built; on any
	 * exception the result is null and the streams and connection are still closed.
	 */
	private ORMCachedItem fetchResourceFromRemote(String uri, ArrayList<Header> reqHeadersFromH5, String tag) {
		ORMCachedItem cachedItem = null;
		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
		try {
			File cachedFile = getCachedFileName(uri);
			conn = (HttpURLConnection) new URL(uri).openConnection();
			configRequestTimeout(conn, uri);
			// Whether a cached file exists decides if If-Modified-Since may be forwarded.
			configRequestHeader(conn, reqHeadersFromH5, cachedFile.exists());
			printRequestToRemote(conn, tag);
			// Reading the code sends the request and waits for the status line.
			int code = conn.getResponseCode();
			printResponseFromRemote(conn, tag);

			String msg = conn.getResponseMessage();
			ArrayList<Header> rspHeaders = parseHeaderFromResponse(conn);

			if (code == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				String encoding = conn.getHeaderField("Content-Encoding");
				// A gzip body is decompressed before saving, which is why Content-Encoding and
				// Content-Length are dropped from the stored and replayed headers.
				if ("gzip".equals(encoding)) {
					is = new GZIPInputStream(is);
				}
				// download beside the cached copy, which is replaced only once the whole body is in
				File tmpFile = new File(cachedFile.getPath() + ".tmp");
				fos = new FileOutputStream(tmpFile);
				byte[] buf = new byte[256];
				int len;
				while ((len = is.read(buf)) != -1) {
					fos.write(buf, 0, len);
				}
				fos.close();
				tmpFile.renameTo(cachedFile);
			}

			cachedItem = new ORMCachedItem();
			cachedItem.uri = uri;
			cachedItem.requestHeadersFromH5 = getHeaderString(reqHeadersFromH5);
			cachedItem.responseCodeFromRemote = code;
			cachedItem.responseMessageFromRemote = msg;
			cachedItem.responseHeadersFromRemote = getHeaderString(rspHeaders);
			// Non-200 items have no saved path, so shouldUpdateResource does not look for a file
			// for them.
			cachedItem.resSavedPath = code == HttpURLConnection.HTTP_OK ? cachedFile.getAbsolutePath() : null;
			cachedItem.cachedTime = System.currentTimeMillis();
		} catch (Exception e) {
			DLog.e(tag, "request to remote failed: " + uri);
			DLog.e(tag, e);
		} finally {
			StreamUtil.closeStream(fos);
			StreamUtil.closeStream(is);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return cachedItem;
	}

	/**
	 * A version.js with a cached copy gets 1 s timeouts on Wi-Fi and 5 s otherwise; all other
	 * requests get 15 s. A timeout makes the fetch return null, so ResourceHandler falls back to
	 * the local item if one exists.
	 */
	private void configRequestTimeout(URLConnection conn, String uri) {
		boolean configurated = false;
		// shorter timeouts for version.js when a cached copy exists
		if (uri.indexOf("version.js") > -1) {
			File cachedFile = getCachedFileName(uri);
			if (cachedFile.exists()) {
				if (NetworkUtil.isWIFIAvailable(mContext)) {
					conn.setConnectTimeout(1000);
					conn.setReadTimeout(1000);
				} else {
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
				}
				configurated = true;
			}
		}
		if (!configurated) {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
		}

	}

	private void configRequestHeader(URLConnection conn, ArrayList<Header> reqHeadersFromH5, boolean localFileExists) {
		for (Header header : reqHeadersFromH5) {
			// Names are compared exactly as the session supplies them. Without a local file a 304
			// would leave no body to serve, so If-Modified-Since is dropped, and Host is dropped
			// so the connection sets the target's own host.
			if (header.name.equals("if-modified-since") && !localFileExists) {
				// ignore this
			} else if (header.name.equals("host")) {
				// ignore
			} else {
				conn.setRequestProperty(header.name, header.value);
			}
		}
	}

	private void configResponseHeader(Response rsp, ORMCachedItem cachedItem) {
		for (Header h : cachedItem.getResponseHeadersFromRemote()) {
			// Transfer-Encoding, Date, Connection and Content-Encoding are not replayed; the
			// stored body is already decompressed and is sent by this server.
			if (!h.name.equals("Transfer-Encoding") && !h.name.equals("Date") && !h.name.equals("Connection") && !h.name.equals("Content-Encoding")) {
				rsp.addHeader(h.name, h.value);
			}
		}
	}

	/**
	 * Each value of a repeated header becomes its own Header in order; the null key, which
	 * HttpURLConnection uses for the status line, is skipped.
	 */
	private ArrayList<Header> parseHeaderFromResponse(URLConnection conn) {
		ArrayList<Header> rspHeaders = new ArrayList<Header>();
		Map<String, List<String>> org = conn.getHeaderFields();
		if (org != null) {
			for (Map.Entry<String, List<String>> entry : org.entrySet()) {
				if (entry.getKey() != null) {
					String name = entry.getKey();
					List<String> values = entry.getValue();
					for (String value : values) {
						if (!name.equals("Connection") &&
								!name.equals("Transfer-Encoding") && 
								!name.equals("Content-Encoding") && 
								!name.equals("Content-Length") && 
								!name.startsWith("X-Android-")) {
							Header rspHeader = new Header();
							rspHeader.name = entry.getKey();
							rspHeader.value = value;
							rspHeaders.add(rspHeader);
						}
					}
				}
			}
		}
		return rspHeaders;
	}

	/**
	 * Joins headers with CRLF and trims the last one, e.g. [A: 1, B: 2] gives "A: 1\r\nB: 2"; an
	 * empty list gives "".
	 */
	private String getHeaderString(ArrayList<Header> headers) {
		StringBuilder sb = new StringBuilder();
		for (Header h : headers) {
			sb.append(h.name).append(": ").append(h.value).append("\r\n");
		}
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 2);
		}
		return sb.toString();
	}

	private File getCachedFileName(String uri) {
		// The MD5 of the full uri names the file, so the same uri always maps to the same file,
		// and the temporary download uses this name plus ".tmp".
		String filename = StringUtil.MD5(uri);
		return new File(mCacheDir, filename);
	}

	private Header getLastHeader(ArrayList<Header> headers, String name) {
		// find from last to first
		Header header;
		// Scans backwards so that the last of repeated headers wins.
		for (int i = headers.size() - 1; i >= 0; i--) {
			header = headers.get(i);
			if (header.name.equals(name)) {
				return header;
			}
		}
		return null;
	}

	/**
	 * This and the other print methods do nothing unless both VERBOSE and DLog.DEBUG are set.
	 */
	private void printRequestFromH5(IHTTPSession session, String tag) {
		if (VERBOSE && DLog.DEBUG) {
			StringBuilder sb = new StringBuilder();
			sb.append("------------------ REQUEST FROM H5 ------------------\n");
			sb.append(session.getMethod()).append(" ").append(session.getFullUri()).append("\n");
			for (Map.Entry<String, String> entry : session.getHeaders().entrySet()) {
				sb.append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
			}
			DLog.i(tag, sb.toString());
		}
	}

	private void printRequestToRemote(HttpURLConnection conn, String tag) {
		if (VERBOSE && DLog.DEBUG) {
			StringBuilder sb = new StringBuilder();
			sb.append("------------------ REQUEST TO REMOTE ------------------\n");
			sb.append(conn.getRequestMethod()).append(" ").append(conn.getURL()).append("\n");
			Map<String, List<String>> reqHeaders = conn.getRequestProperties();
			concatHeader(sb, reqHeaders);
			DLog.i(tag, sb.toString());
		}
	}

	private void printResponseFromRemote(HttpURLConnection conn, String tag) throws IOException {
		if (VERBOSE && DLog.DEBUG) {
			StringBuilder sb = new StringBuilder();
			sb.append("------------------ RESPONSE FROM REMOTE ------------------\n");
			sb.append("HTTP:/1.1 ").append(conn.getResponseCode()).append(" ").append(conn.getResponseMessage()).append(" [").append(conn.getURL())
					.append("]\n");
			Map<String, List<String>> rspHeaders = conn.getHeaderFields();
			concatHeader(sb, rspHeaders);
			DLog.d(tag, sb.toString());
		}
	}

	private void printResponseToH5(Response rsp, String tag) {
		if (VERBOSE && DLog.DEBUG) {
			StringBuilder sb = new StringBuilder();
			sb.append("------------------ RESPONSE TO H5 ------------------\n");
			sb.append(rsp.getStatus().getStatusLine()).append(" [").append(rsp.fullUri).append("]\n");
			Map<String, String> headers = rsp.getHeaders();
			if (headers != null) {
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					// An entry with a null key is logged as its value alone.
					if (entry.getKey() != null) {
						sb.append(entry.getKey()).append(": ");
					}
					sb.append(entry.getValue()).append("\n");
				}
			}
			DLog.d(tag, sb.toString());
		}

	}

	/**
	 * Entries with a null key are skipped, so the status line is not printed as a header.
	 */
	private void concatHeader(StringBuilder sb, Map<String, List<String>> headers) {
		if (headers != null) {
			for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
				List<String> values = entry.getValue();
				for (String value : values) {
					if (entry.getKey() != null) {
						sb.append(entry.getKey()).append(": ").append(value).append("\n");
					}
				}
			}
		}
	}

	private class CleanCacheThread extends Thread {
		/**
		 * Number of most recently used rows kept by the cleanup.
		 */
		private static final int MAX_COUNT = 500;

		@Override
		public void run() {
			try {
				if (VERBOSE) {
					DLog.d("html5-cache", "clean html5 cached file...");
				}
				// step 1 delete old files
				List<ORMCachedItem> items = mHtml5Database.query(String.format("SELECT * FROM %s WHERE %s < (SELECT %s FROM %s ORDER BY %s DESC LIMIT %d,1) ORDER BY %s DESC",
								ORMCachedItem.TABLE_NAME,
								ORMCachedItem.COLUMN_CACHED_TIME,
								ORMCachedItem.COLUMN_CACHED_TIME,
								ORMCachedItem.TABLE_NAME,
								ORMCachedItem.COLUMN_CACHED_TIME,
								MAX_COUNT - 1,
								ORMCachedItem.COLUMN_CACHED_TIME), ORMCachedItem.class);
				for (ORMCachedItem item : items) {
					// Rows are inserted only for 200 responses, so each selected row carries a
					// saved path.
					File file = new File(item.resSavedPath);
					if (file.exists()) {
						file.delete();
					}
				}

				// step 2 delete rows from db
				mHtml5Database.execSql(String.format("DELETE FROM %s WHERE %s < (SELECT %s FROM %s ORDER BY %s DESC LIMIT %d,1)",
						ORMCachedItem.TABLE_NAME,
						ORMCachedItem.COLUMN_CACHED_TIME,
						ORMCachedItem.COLUMN_CACHED_TIME, 
						ORMCachedItem.TABLE_NAME, 
						ORMCachedItem.COLUMN_CACHED_TIME,
						MAX_COUNT - 1));
			} catch (Exception e) {
				// Cleanup failures are logged only; the server has already stopped by then.
				DLog.e("html5-cache", e);
			}
		}
	}

	/**
	 * 将uri加上 ?port=xxxx 或 &port=xxxx
	 * 
	 * @param uri
	 *            ?port=xxxx和#hashcode 插入的位置取决于uri中#号的位置,即: #hashcode总是在参数末尾
	 */
	public static String getProxyUrl(String uri) {
		if (getInstance().isAlive()) {
			int port = getInstance().getPort();
			if (port > 0) {
				String hash = "";
				int sharpIdx = uri.indexOf("#");
				if (sharpIdx > -1) {
					hash = uri.substring(sharpIdx);
					uri = uri.substring(0, sharpIdx);
				}
				int questionIdx = uri.indexOf("?");
				if (questionIdx > -1) {
					uri = uri + "&port=" + port;
				} else {
					uri = uri + "?port=" + port;
				}
				uri = uri + hash;
			}
		}
		return uri;
	}

	/**
	 * The copy runs only when the html5 directory is empty. The server's constructor creates the
	 * cache subdirectory inside it, so the bundle is unpacked only if this runs before the server
	 * is first created.
	 */
	public static void copyResourceBundleIfNecessary() {
		Context context = JZAppConfig.appContext;
		File appHtml5Dir = context.getDir(DIR_HTML, Context.MODE_PRIVATE);
		String[] files = appHtml5Dir.list();
		if (files != null && files.length > 0) {
			if (VERBOSE) {
				DLog.d("html5-cache", "html5 resources exsit, quit copy");
			}
		} else {
			ZipFile zipFile = null;
			try {
				InputStream assetStream = context.getAssets().open(ASSET_RES);
				// The asset is first saved as a real file because ZipFile reads from a file.
				File zipCopyFile = new File(appHtml5Dir, ASSET_RES);
				if (VERBOSE) {
					DLog.d("html5-cache", "copy " + ASSET_RES + "...");
				}
				StreamUtil.saveStreamToFile(assetStream, zipCopyFile.getAbsolutePath());
				if (VERBOSE) {
					DLog.d("html5-cache", "unzip " + ASSET_RES + "...");
				}
				zipFile = new ZipFile(zipCopyFile);
				Enumeration<? extends ZipEntry> entries = zipFile.entries();

				while (entries.hasMoreElements()) {
					ZipEntry zipEntry = entries.nextElement();
					// Entry names are resolved relative to the html5 directory, directories
					// included.
					if (zipEntry.isDirectory()) {
						new File(appHtml5Dir, zipEntry.getName()).mkdirs();
					} else {
						InputStream in = zipFile.getInputStream(zipEntry);
						File unzipEntryFile = new File(appHtml5Dir, zipEntry.getName());
						StreamUtil.copyStream(in, new BufferedOutputStream(new FileOutputStream(unzipEntryFile)));
					}
				}
				zipFile.close();
				// The copied archive is deleted once every entry has been extracted.
				zipCopyFile.delete();
				if (VERBOSE) {
					DLog.d("html5-cache", ASSET_RES + " copied and unziped!");
				}
			} catch (Exception e) {
				DLog.e("html5-cache", e);
				StreamUtil.closeStream(zipFile);
				// remove the archive and what was unzipped (not the proxy's cache), so a later run copies again
				for (File f : appHtml5Dir.listFiles()) {
					if (!DIR_CACHE.equals(f.getName())) {
						FileUtil.deleteFile(f);
					}
				}
			}
		}
	}
}
