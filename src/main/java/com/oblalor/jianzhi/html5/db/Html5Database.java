/*
 * Declares the SQLite database html5.db at version 1 and the two ORM-mapped tables it holds: a
 * key/value table and a table of cached remote resources. The three overrides give the base
 * Database class its name, its version and its table classes. A cached item keeps the remote
 * response headers as one CRLF-separated string. getResponseHeadersFromRemote parses that string
 * into Header objects on its first call and returns the same list after that.
 */
package com.oblalor.jianzhi.html5.db;

import com.oblalor.jianzhi.db.DBColumn;
import com.oblalor.jianzhi.db.DBTable;
import com.oblalor.jianzhi.db.Database;
import com.oblalor.jianzhi.db.ORMModel;
import com.oblalor.jianzhi.html5.webserver.NanoHTTPD;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Html5Database extends Database {
	public static final String DATABASE_NAME = "html5.db";

	/**
	 * Returned by getDBVersion together with the table list to the base Database class.
	 */
	private static final int DATABASE_VERSION = 1;

	@Override
	protected String getDBName() {
		return DATABASE_NAME;
	}

	@Override
	protected int getDBVersion() {
		return DATABASE_VERSION;
	}

	@Override
	protected List<Class<? extends ORMModel>> getDBTables() {
		// A new list is built on every call, holding both model classes: key/value storage first,
		// then cached resources.
		List<Class<? extends ORMModel>> tables = new ArrayList<Class<? extends ORMModel>>();
		tables.add(ORMStorageItem.class);
		tables.add(ORMCachedItem.class);
		return tables;
	}

	@DBTable(name = ORMStorageItem.TABLE_NAME)
	public static class ORMStorageItem extends ORMModel {
		/**
		 * Table name shared with LocalStorage, which builds its raw SQL from it and from
		 * COLUMN_KEY.
		 */
		public static final String TABLE_NAME = "LocalStorage";

		public static final String COLUMN_KEY = "key";
		public static final String COLUMN_VALUE = "value";

		@DBColumn(name = COLUMN_KEY)
		public String key;
		@DBColumn(name = COLUMN_VALUE)
		public String value;

		public ORMStorageItem() {

		}
	}
	@DBTable(name = ORMCachedItem.TABLE_NAME)
	public static class ORMCachedItem extends ORMModel {
		public static final String TABLE_NAME = "CachedResource";

		public static final String COLUMN_URI = "uri";
		public static final String COLUMN_RESPONSE_CODE_FROM_REMOTE = "rsp_code_from_remote";
		public static final String COLUMN_RESPONSE_MESSAGE_FROM_REMOTE = "rsp_message_from_remote";
		public static final String COLUMN_RESPONSE_HEADERS_FROM_REMOTE = "rsp_headers_from_remote";
		public static final String COLUMN_REQUEST_HEADERS_FROM_H5 = "req_headers_from_h5";
		public static final String COLUMN_CACHED_TIME = "cached_time";
		public static final String COLUMN_RES_SAVED_PATH = "res_saved_path";

		@DBColumn(name = COLUMN_URI)
		public String uri;
		@DBColumn(name = COLUMN_RESPONSE_CODE_FROM_REMOTE)
		public int responseCodeFromRemote;
		@DBColumn(name = COLUMN_RESPONSE_MESSAGE_FROM_REMOTE)
		public String responseMessageFromRemote;
		@DBColumn(name = COLUMN_RESPONSE_HEADERS_FROM_REMOTE)
		public String responseHeadersFromRemote;
		@DBColumn(name = COLUMN_REQUEST_HEADERS_FROM_H5)
		public String requestHeadersFromH5;
		@DBColumn(name = COLUMN_CACHED_TIME)
		public long cachedTime;
		@DBColumn(name = COLUMN_RES_SAVED_PATH)
		public String resSavedPath;

		private ArrayList<NanoHTTPD.Header> mRemoteHeaders;

		public ORMCachedItem() {

		}

		public ArrayList<NanoHTTPD.Header> getResponseHeadersFromRemote() {
			// Parsed once on first access; later changes to responseHeadersFromRemote are not seen
			// by calls after that.
			if (mRemoteHeaders == null)
				mRemoteHeaders = parseHeaders(responseHeadersFromRemote);
			return mRemoteHeaders;
		}

		private ArrayList<NanoHTTPD.Header> parseHeaders(String headerStr) {
			ArrayList<NanoHTTPD.Header> headers = new ArrayList<NanoHTTPD.Header>();
			if (headerStr != null) {
				// StringTokenizer treats '\r' and '\n' as separate delimiters and drops empty
				// tokens, so a blank line between headers yields no Header.
				StringTokenizer tokenizer = new StringTokenizer(headerStr, "\r\n");
				String t;
				NanoHTTPD.Header nv;
				int idx;
				while (tokenizer.hasMoreTokens()) {
					t = tokenizer.nextToken();
					// The split is at the first colon only, so "Content-Type: text/html" gives the
					// name "Content-Type" and the value " text/html", with its leading space kept.
					idx = t.indexOf(":");
					nv = new NanoHTTPD.Header();
					nv.name = t.substring(0, idx);
					nv.value = t.substring(idx + 1);
					headers.add(nv);
				}
			}
			// A null header string gives an empty list, not null.
			return headers;
		}
	}
}
