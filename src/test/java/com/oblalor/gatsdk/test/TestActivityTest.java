/*
 * Taps the test app's clickme button while offline and checks that each tap that throws adds
 * exactly one gat_crash_ record while a calm tap adds none. Each thrown exception is handed to the
 * default uncaught handler as the runtime would, and the recorder installed before the activity
 * was built must receive them in order. Finally the newest record is inflated as raw-deflate JSON
 * and its fields checked.
 */
package com.oblalor.gatsdk.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs in the gatsdktest surefire execution, against the test app's own manifest and resources. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void tapsThatCrashLeaveCrashRecordsOthersNone() throws Exception {
        // offline: records stay on disk instead of being uploaded
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        List<Throwable> handedOn = new ArrayList<>();
        // Installed before the activity is built, so it is in place before any crash handling is
        // set up.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        Button button = activity.findViewById(R.id.clickme);
        File dir = activity.getFilesDir();
        int crashes = 0, calm = 0;
        // Killer picks at random: tap until both outcomes were seen
        for (int i = 0; i < 200 && (crashes < 3 || calm < 1); i++) {
            // Runs main-thread work left from the previous tap and moves the looper clock 10 ms
            // before each new tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            int before = records(dir).length;
            try {
                button.performClick();
                calm++;
                assertEquals(before, records(dir).length);
            } catch (RuntimeException e) {
                // as the runtime does with an exception that leaves the main loop
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                // crashes doubles as the index, so the third crash must be handedOn.get(2).
                assertSame(e, handedOn.get(crashes++));
                assertEquals(before + 1, records(dir).length);
            }
        }
        // The loop can also end after 200 taps without both outcomes, which this assertion reports
        // as a failure.
        assertTrue(crashes >= 3 && calm >= 1);
        // Inflater(true) reads raw deflate data with no zlib header; the inflated bytes are
        // decoded as UTF-8 JSON.
        JSONObject record = new JSONObject(new String(new InflaterInputStream(new FileInputStream(newest(dir)), new Inflater(true)).readAllBytes(), "UTF-8"));
        assertTrue(record.getString("errorOriginalLine").contains("Killer"));
        assertEquals(TestActivity.class.getName(), record.getString("curPage"));
        assertEquals("story", record.getString("appState"));
        assertTrue(record.has("screenShot"));
    }

    private static File[] records(File dir) {
        return dir.listFiles((d, n) -> n.startsWith("gat_crash_"));
    }

    /**
     * Returns the gat_crash_ file whose name compares greatest as a string.
     */
    private static File newest(File dir) {
        File newest = null;
        for (File f : records(dir)) {
            newest = newest == null || f.getName().compareTo(newest.getName()) > 0 ? f : newest;
        }
        return newest;
    }
}
