package com.oblalor.jianzhi.activity;

import static com.oblalor.jianzhi.activity.StartAppTest.await;
import static com.oblalor.jianzhi.activity.StartAppTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.kercer.kerkee.browser.KCJSBridge;
import com.oblalor.jianzhi.JZTestApplication;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.common.LogInActivity;
import com.oblalor.jianzhi.activity.tab.MainTabActivity;
import com.oblalor.jianzhi.config.H5Config;
import com.oblalor.jianzhi.kerkeeapi.KCApiUCenter;
import com.oblalor.shadows.RealTabHost;
import com.oblalor.shadows.RealTabSpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The me tab and LogInActivity: login by SMS code on the login page, the account page's data,
 * logout. The static helpers log a user in for other tests: {@code logIn(page(activity, id), mobile)}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = JZTestApplication.class, shadows = {RealTabHost.class, RealTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogInTest {

    // Sets up the device once for the whole class.
    @BeforeClass
    public static void device() {
        StartAppTest.device();
    }

    @After
    public void destroy() {
        StartAppTest.destroyStarted();
        KCApiUCenter.service.logOut(); // the service keeps its cookie in memory too
    }

    @Test
    public void meTabLogsInWithTheSmsCodeAndLogsOut() throws Exception {
        MainTabActivity tabs = StartAppTest.setup(Robolectric.buildActivity(MainTabActivity.class));
        // Tab 3 is the me tab. Logged out, it shows the login page.
        tabs.mTabHost.setCurrentTab(3);
        WebView page = page(tabs, R.id.mWebView);
        assertShows(page, H5Config.H5LOGIN);

        String userId = logIn(page, "13900000001");
        assertShows(page, H5Config.H5ACCOUNT);
        // After login the service holds the session cookie.
        assertTrue(KCApiUCenter.service.getCookie().startsWith("jz_session="));
        // The device is registered for the new user; this waits for the stub to log it with that
        // id.
        await(() -> log("bindDevToken").toString().contains("UserID=" + userId) ? true : null);

        // Logging out must bring back the login page and clear the cookie.
        call(page, "logOut", "{}");
        assertShows(page, H5Config.H5LOGIN);
        assertNull(KCApiUCenter.service.getCookie());
    }

    @Test
    public void logInActivityLogsInAndItsAccountPageGetsTheUsersData() throws Exception {
        WebView page = page(StartAppTest.setup(Robolectric.buildActivity(LogInActivity.class)), R.id.mWebView);
        String userId = logIn(page, "13900000002");
        call(page, "userInfo", "{\"callbackId\":\"onUserInfo\"}");
        String js = await(() -> shadowOf(page).getLastEvaluatedJavascript());
        assertTrue(js, js.startsWith("window[\"onUserInfo\"]("));
        // The data starts two characters after '](' and ends before the final ')'.
        JSONObject info = new JSONObject(js.substring(js.indexOf("](") + 2, js.length() - 1));
        assertEquals("13900000002", info.getString("mobile"));
        assertEquals(userId, info.getString("user_id"));
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersMessage() throws Exception {
        WebView page = page(StartAppTest.setup(Robolectric.buildActivity(LogInActivity.class)), R.id.mWebView);
        // The code is not read from any SMS line, so the server refuses it and its message is
        // shown as a toast.
        call(page, "logIn", "{\"phoneNumber\":\"13900000003\",\"verifyCode\":\"123456\"}");
        await(() -> ShadowToast.getTextOfLatestToast());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(KCApiUCenter.service.isLogin());
        assertShows(page, H5Config.H5LOGIN);
    }

    /** The page has loaded the module's file, copied from the app's assets. */
    private static void assertShows(WebView page, String module) {
        String url = shadowOf(page).getLastLoadedUrl();
        // The file check means a URL naming a module that was never copied fails.
        assertTrue(url, url.endsWith(module) && new File(Uri.parse(url).getPath()).isFile());
    }

    // ---- helpers other tests use to log a user in ----

    /** The web view of id in the activity, once its page is loaded (Tab4Fragment loads after 200 ms). */
    public static WebView page(Activity activity, int id) throws Exception {
        return await(() -> {
            // Each try advances 100 ms, so a page loaded after 200 ms is found on the second or
            // third try.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            WebView page = (WebView) activity.findViewById(id);
            // Stays null until the view exists and has loaded a URL.
            return page != null && shadowOf(page).getLastLoadedUrl() != null ? page : null;
        });
    }

    /** Calls userCenter.method on the page's bridge as the page's script does. */
    public static void call(WebView page, String method, String argsJson) {
        ((KCJSBridge) shadowOf(page).getJavascriptInterface(KCJSBridge.JS_INTERFACE)).call("userCenter", method, argsJson);
        idle();
    }

    /**
     * Logs mobile in on the login page: asks for the SMS code, reads it from the stand-in's log and
     * sends it; returns the user id once the account page is loaded.
     */
    public static String logIn(WebView page, String mobile) throws Exception {
        // Counts earlier SMS lines, so a code from an earlier login of the same number is not
        // reused.
        int before = log("SMS to " + mobile).size();
        call(page, "mobileCode", "{\"phoneNumber\":\"" + mobile + "\"}");
        String sms = await(() -> log("SMS to " + mobile).size() > before ? last(log("SMS to " + mobile)) : null);
        // The code is the last six characters of the SMS line.
        call(page, "logIn", "{\"phoneNumber\":\"" + mobile + "\",\"verifyCode\":\"" + sms.substring(sms.length() - 6) + "\"}");
        // Login counts as done once the page has moved to the account module.
        await(() -> shadowOf(page).getLastLoadedUrl().endsWith(H5Config.H5ACCOUNT) ? true : null);
        String login = last(log("login " + mobile + " "));
        // The id runs from after "userId=" (7 characters) to the end of the line.
        return login.substring(login.indexOf("userId=") + 7);
    }

    /** The stand-in's log lines starting with prefix. */
    public static List<String> log(String prefix) {
        List<String> lines = new ArrayList<String>();
        // Iterates a copy, so lines appended meanwhile do not disturb the loop.
        for (String line : new ArrayList<String>(JZTestApplication.stub.log())) {
            if (line.startsWith(prefix)) {
                lines.add(line);
            }
        }
        return lines;
    }

    private static String last(List<String> lines) {
        // Throws on an empty list, so callers must know a line exists.
        return lines.get(lines.size() - 1);
    }
}
