/*
 * Provides a key/value store in the style of HTML5 localStorage, backed by the LocalStorage table
 * of html5.db. The methods marked @JavascriptInterface can be called from page script when the
 * object is exposed to a WebView. Each call opens a new Html5Database and runs its own statement,
 * so no state is held between calls. set, get and remove pass their work to setItem, getItem and
 * removeItem.
 */
package com.oblalor.jianzhi.html5.db;

import android.content.Context;
import android.database.Cursor;
import android.webkit.JavascriptInterface;

import com.oblalor.jianzhi.JZAppConfig;
import com.oblalor.jianzhi.html5.db.Html5Database.ORMStorageItem;
import com.oblalor.jianzhi.utils.DLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalStorage {

	public void set(String key, String value) {
		setItem(key, value);
	}

	public String get(String key) {
		return getItem(key);
	}

	public String remove(String key) {
		// Reads the value before deleting, so the caller gets the old value, or null if the key
		// was absent.
		final String item = getItem(key);
		removeItem(key);
		return item;
	}

	public int getLength() {
		int length = 0;

		final Html5Database db = new Html5Database();
		final Cursor c = db.getSQLiteOpenHelper().getReadableDatabase()
				.rawQuery("SELECT COUNT(*) FROM " + ORMStorageItem.TABLE_NAME, null);
		if (c != null) {
			if (c.moveToFirst()) {
				length = c.getInt(0);
			}
			c.close();
		}

		return length;
	}

	public long getSize() {
		long size = 0L;
		try {
			// The path is built by hand from the app's private "database" directory and the
			// database name.
			final String dbFilePath = JZAppConfig.appContext.getDir("database",
					Context.MODE_PRIVATE)
					+ "/"
					+ Html5Database.DATABASE_NAME;
			final File file = new File(dbFilePath);
			// File.length returns 0 when the file does not exist, so a database not yet created
			// reports size 0.
			size = file.length();
		} catch (Exception ex) {
			DLog.e("html5", ex);
		}
		return size;
	}

	public String[] getKeys() {
		final ArrayList<String> keys = new ArrayList<String>();

		final Html5Database db = new Html5Database();
		final Cursor c = db.getSQLiteOpenHelper().getReadableDatabase()
				.rawQuery("SELECT " + ORMStorageItem.COLUMN_KEY + " FROM " + ORMStorageItem.TABLE_NAME, null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					keys.add(c.getString(0));
				} while (c.moveToNext());
			}
			c.close();
		}

		return keys.toArray(new String[keys.size()]);
	}

	@JavascriptInterface
	public void setItem(String key, String value) {
		// Deleting first keeps at most one row per key, so a second setItem with the same key
		// replaces the value.
		removeItem(key);
		final ArrayList<ORMStorageItem> items = new ArrayList<ORMStorageItem>();

		final ORMStorageItem item = new ORMStorageItem();
		item.key = key;
		item.value = value;
		items.add(item);
		final Html5Database db = new Html5Database();
		db.insert(items);
	}

	@JavascriptInterface
	public String getItem(String key) {
		String result = null;
		final Html5Database db = new Html5Database();
		final List<ORMStorageItem> items = db.query("SELECT * FROM " + ORMStorageItem.TABLE_NAME + " WHERE " + ORMStorageItem.COLUMN_KEY + " ='"
				+ escapeSql(key) + "'", ORMStorageItem.class);
		// With no match the result stays null, which mirrors localStorage.getItem for a missing
		// key.
		if (items != null && items.size() > 0) {
			result = items.get(0).value;
		}
		return result;
	}

	@JavascriptInterface
	public void removeItem(String key) {
		final Html5Database db = new Html5Database();
		db.execSql("DELETE FROM " + ORMStorageItem.TABLE_NAME + " WHERE " + ORMStorageItem.COLUMN_KEY + " ='"
				+ escapeSql(key) + "'");
	}

	@JavascriptInterface
	public void clear() {
		final Html5Database db = new Html5Database();
		// Deletes every row but leaves the table and the database file in place.
		db.execSql("DELETE FROM " + ORMStorageItem.TABLE_NAME);
	}

	// Doubles single quotes so a key can be placed inside a quoted SQL literal
	private static String escapeSql(String value) {
		// For example, the key it's becomes it''s; a null key stays null and is concatenated into
		// the SQL as the text null.
		return value == null ? null : value.replace("'", "''");
	}

}
