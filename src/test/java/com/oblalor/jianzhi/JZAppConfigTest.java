package com.oblalor.jianzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.AssetManager;

import com.oblalor.jianzhi.config.JZUrlConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class JZAppConfigTest {

    @Test
    public void shippedAgencyFileSwitchesApiAddressAndSettings() {
        // These values come from the agency file shipped in the test app's assets.
        JZAppConfig.init(RuntimeEnvironment.getApplication());
        assertEquals(JZAppConfig.APP_TEST, JZAppConfig.appState);
        assertEquals("https://web-test.example", JZUrlConfig.httpUrl);
        assertTrue(JZAppConfig.logEnable);
        assertEquals("integrate", JZAppConfig.GATSDK_APPSTATE);
        assertFalse(JZAppConfig.GATSDK_COLLECT_LOGCAT);
        assertEquals("1.0", JZAppConfig.versionName);
    }

    @Test
    public void lineWithTwoEqualSignsIsIgnored() throws Exception {
        // Set to true first, so that a parsed "false" would show. Staying true proves the line was
        // skipped.
        JZAppConfig.ENABLE_GATSDK = true;
        // The second line has two '=' and is ignored, while appstate=web6 on the first line still
        // applies.
        JZAppConfig.init(withAgencyFile("appstate=web6\ngatsdk.enabled=false=now\n"));
        assertEquals(JZAppConfig.APP_WEB6, JZAppConfig.appState);
        assertEquals("https://web-staging.example", JZUrlConfig.httpUrl);
        assertTrue(JZAppConfig.ENABLE_GATSDK);
    }

    /** The app with its assets replaced by an agency.txt of the given text. */
    private static Application withAgencyFile(String text) throws Exception {
        File apk = File.createTempFile("agency", ".apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        // The asset manager serves an APK's assets folder, so the file goes under "assets/".
        zip.putNextEntry(new ZipEntry("assets/" + JZAppConfig.APP_CONFIG_FILE));
        zip.write(text.getBytes("UTF-8"));
        zip.close();
        // The temporary zip is added as an asset path of a fresh AssetManager, reached by
        // reflection, so it holds only this one file.
        final AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        return new Application() {
            {
                // Attaching the real base context keeps everything except getAssets as in the test
                // app.
                attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
            }

            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }
}
