package com.oblalor.jianzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oblalor.jianzhi.config.JZUrlConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JZAppConfigTest {

    @Test
    public void agencyFileSwitchesApiAddressAndSettings() {
        JZAppConfig.init(RuntimeEnvironment.getApplication());
        assertEquals(JZAppConfig.APP_TEST, JZAppConfig.appState);
        assertEquals("http://web-test.example", JZUrlConfig.httpUrl);
        assertTrue(JZAppConfig.logEnable);
        assertEquals("integrate", JZAppConfig.GATSDK_APPSTATE);
        assertFalse(JZAppConfig.GATSDK_COLLECT_LOGCAT);
        assertEquals("1.0", JZAppConfig.versionName);
    }
}
