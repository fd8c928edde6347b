/*
 * Checks Html5Database's mapping of query rows onto item classes under a Robolectric application.
 * An inserted cached item gets a positive row id. A query that selects only some columns fills
 * those fields and leaves the rest at their Java defaults. The storage table starts empty, and
 * LocalStorage reports a non-zero size once the database exists.
 */
package com.oblalor.jianzhi.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.oblalor.jianzhi.JZAppConfig;
import com.oblalor.jianzhi.html5.db.Html5Database;
import com.oblalor.jianzhi.html5.db.Html5Database.ORMCachedItem;
import com.oblalor.jianzhi.html5.db.LocalStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void queryFillsInheritedFieldsAndSkipsAbsentColumns() {
        JZAppConfig.appContext = RuntimeEnvironment.getApplication();
        Html5Database db = new Html5Database();
        ORMCachedItem item = new ORMCachedItem();
        item.uri = "http://a/b.js";
        item.cachedTime = 42L;
        item.resSavedPath = "/x";
        // insert writes the generated key back into item._id, which the assertion below and the
        // later id comparison rely on.
        db.insert(item);
        assertTrue(item._id > 0);

        // Only _id and uri are selected, so the mapped row keeps cachedTime at 0 and resSavedPath
        // at null, as the next assertions check.
        List<ORMCachedItem> rows = db.query("SELECT _id, uri FROM CachedResource", ORMCachedItem.class);
        assertEquals(1, rows.size());
        assertEquals(item._id, rows.get(0)._id);
        assertEquals("http://a/b.js", rows.get(0).uri);
        assertEquals(0L, rows.get(0).cachedTime);
        assertNull(rows.get(0).resSavedPath);
        assertTrue(db.query("SELECT * FROM LocalStorage", Html5Database.ORMStorageItem.class).isEmpty());
        // the file is where LocalStorage measures it
        assertTrue(new LocalStorage().getSize() > 0);
    }
}
