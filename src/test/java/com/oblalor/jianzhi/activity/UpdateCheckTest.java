/*
 * Tests the update check that the main tabs screen runs when it starts. The server's answer is
 * kept in shared preferences under one key. A newer version opens an offer dialog, and OK on the
 * dialog starts an install intent for the downloaded package. Each test clears the key first, so
 * kept() waits for the answer from this test's own start.
 */
package com.oblalor.jianzhi.activity;

import static com.oblalor.jianzhi.activity.StartAppTest.await;
import static com.oblalor.jianzhi.activity.StartAppTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.oblalor.jianzhi.JZAppConfig;
import com.oblalor.jianzhi.JZTestApplication;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.tab.MainTabActivity;
import com.oblalor.jianzhi.rpc.DefaultJsonRpcServer;
import com.oblalor.jianzhi.rpc.JsonRpcRequest;
import com.oblalor.jianzhi.utils.SharedPrefManager;
import com.oblalor.shadows.RealTabHost;
import com.oblalor.shadows.RealTabSpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The start's update check against the stand-in, which offers 2.1.0 to the app's 1.0. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JZTestApplication.class, shadows = {RealTabHost.class, RealTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateCheckTest {
    // The same preferences store the check writes its answer to.
    private final SharedPreferences prefs = SharedPrefManager.getInstance().getSharedPreferences();

    @Before
    public void forgetAnEarlierAnswer() {
        // commit writes synchronously, so the old answer is gone before the screen starts.
        prefs.edit().remove("gj_update_info").commit();
    }

    @After
    public void destroy() {
        StartAppTest.destroyStarted();
    }

    private JSONObject kept() throws Exception {
        // A null value means the check has not answered yet, so await keeps polling.
        String info = await(() -> prefs.getString("gj_update_info", null));
        return new JSONObject(info);
    }

    @Test
    public void newerVersionIsKeptAndOfferedAndOkInstallsIt() throws Exception {
        MainTabActivity tabs = StartAppTest.setup(Robolectric.buildActivity(MainTabActivity.class));
        // Status 1 marks a newer version on offer.
        assertEquals(1, kept().getInt("Status"));
        Dialog offer = await(ShadowDialog::getLatestDialog);
        assertTrue(texts(offer.getWindow().getDecorView()).contains("发现新版本 2.1.0"));

        // a web page's update offers it again from what the start kept
        DefaultJsonRpcServer rpc = new DefaultJsonRpcServer();
        rpc.setActivity(tabs);
        rpc.update(new JsonRpcRequest());
        Dialog again = ShadowDialog.getLatestDialog();
        // A new dialog object opens rather than the first one being reused.
        assertNotSame(offer, again);
        // right_btn is the dialog's confirm button.
        again.findViewById(R.id.right_btn).performClick();
        Intent install = await(() -> { // past the city screen the home tab opens here (no location)
            Intent next = StartAppTest.nextStarted();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
        });
        // The intent carries the Android package MIME type for the installer.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file is 262144 bytes, 256 KiB.
        assertEquals(262144, new File(install.getData().getPath()).length());
    }

    @Test
    public void noDialogWhenTheAppIsAsNew() throws Exception {
        // When the app reports the offered version as its own, the check answers with Status 0.
        JZAppConfig.versionName = "2.1.0";
        StartAppTest.setup(Robolectric.buildActivity(MainTabActivity.class));
        assertEquals(0, kept().getInt("Status"));
        // idle lets any dialog that was posted appear before asserting there is none.
        StartAppTest.idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
