/*
 * Drives H5Activity the way a web page would. Each test first opens the job address screen through
 * the URI dispatcher and keeps its DefaultWebView. call sends a JSON-RPC 2.0 request through the
 * GJNativeAPI JavaScript interface, using an id that grows with every call. answer then compares
 * the shadow WebView's last loaded URL with the one recorded before the call, so a call the screen
 * does not answer yields null. Link tests hand URLs straight to the WebViewClient and check the
 * Intent that is started next.
 */
package com.oblalor.jianzhi.html5;

import static com.oblalor.jianzhi.activity.StartAppTest.idle;
import static com.oblalor.jianzhi.activity.StartAppTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.oblalor.framework.uridispatcher.UriDispatcher;
import com.oblalor.jianzhi.JZTestApplication;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.StartAppTest;
import com.oblalor.jianzhi.activity.common.JobDetailActivity;
import com.oblalor.jianzhi.activity.tab.MainTabActivity;
import com.oblalor.jianzhi.domain.City;
import com.oblalor.jianzhi.html5.db.LocalStorage;
import com.oblalor.jianzhi.rpc.JsonRpcRouter;
import com.oblalor.jianzhi.service.CityService;
import com.oblalor.jianzhi.utils.ServiceFactory;
import com.oblalor.jianzhi.widget.DefaultWebView;
import com.oblalor.shadows.RealTabHost;
import com.oblalor.shadows.RealTabSpec;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The web screen as a page drives it: calls through GJNativeAPI.send, answers read from the
 * javascript: URL the router loads; links the page follows go through DefaultWebView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = JZTestApplication.class, shadows = {RealTabHost.class, RealTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class H5ActivityTest {
    private H5Activity screen;
    private DefaultWebView web;
    // Request id counter: call increments it before sending, and answer asserts the reply carries
    // the same id, so ids run 1, 2, 3 within a test.
    private int id;

    /** The job address link opens the web screen on its page. */
    @Before
    public void openJobAddress() throws Exception {
        UriDispatcher.dispatcher("ganji://jobaddress?name=国贸站&lat=39.91&lng=116.46");
        // The link only leads to a started Intent; StartAppTest.start builds the activity from
        // that Intent.
        screen = (H5Activity) StartAppTest.start(nextStarted());
        web = (DefaultWebView) screen.findViewById(R.id.webview);
    }

    @After
    public void destroy() {
        StartAppTest.destroyStarted();
    }

    /** The page's call; its answer, or null when the screen answers nothing. */
    private JSONObject call(String method, JSONObject params) throws Exception {
        // Recorded before sending so that answer can tell whether the screen loaded a new URL in
        // reply.
        String before = shadowOf(web).getLastLoadedUrl();
        ((JsonRpcRouter.GJNativeAPI) shadowOf(web).getJavascriptInterface("GJNativeAPI")).send(new JSONObject()
                .put("jsonrpc", "2.0").put("id", String.valueOf(++id)).put("method", method).put("params", params).toString());
        // Gives work posted by the call a chance to run before answer looks at the loaded URL.
        idle();
        return answer(before);
    }

    /** The screen's answer to the page's last call, or null when nothing was loaded after {@code before}. */
    private JSONObject answer(String before) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        if (url.equals(before)) {
            return null;
        }
        String js = Uri.decode(url); // the WebView runs a javascript: URL percent-decoded
        // The reply sits in a single-quoted JavaScript string inside the call. The text after the
        // first (' is read by JSONTokener.nextString up to the closing quote, which also undoes
        // backslash escapes, and the result is parsed as the JSON reply. For
        // javascript:f('{"id":"1"}') this yields {"id":"1"}.
        JSONObject answer = new JSONObject(new JSONTokener(js.substring(js.indexOf("('") + 2)).nextString('\''));
        assertEquals(String.valueOf(id), answer.getString("id"));
        return answer;
    }

    private String storage(String action, String key, String value) throws Exception {
        JSONObject answer = call("storage", new JSONObject().put("action", action).put("key", key).put("value", value));
        // Returns result.value. It returns null both when nothing was loaded and when the result
        // has no value key, so get on a removed key and clear both read as null here.
        return answer == null ? null : answer.getJSONObject("result").optString("value", null);
    }

    @Test
    public void jobAddressLinkLoadsItsPageWithTheLinksParameters() {
        String page = web.getWebPath().getResRootPath() + "/modules/jobaddress/jobaddress.html";
        assertTrue(new File(page).isFile());
        Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("file://" + page, loaded.buildUpon().clearQuery().toString());
        assertEquals("国贸站", loaded.getQueryParameter("name"));
        assertEquals("116.46", loaded.getQueryParameter("lng"));
    }

    @Test
    public void unknownMethodAnswersMethodNotFound() throws Exception {
        // -32601 is the JSON-RPC 2.0 error code for a method that does not exist.
        assertEquals(-32601, call("noSuchMethod", new JSONObject()).getJSONObject("error").getInt("code"));
    }

    @Test
    public void storageGivesBackWhatWasStored() throws Exception {
        assertEquals("北京", storage("set", "city", "北京"));
        // A percent sign, a backslash, both quote kinds, a newline and U+2028 must each survive
        // the trip through the percent-decoded javascript: URL and the quoted string that answer
        // parses.
        String odd = "50%off \\ \"a\" 'b'\n\u2028";
        assertEquals(odd, storage("set", "note", odd));
        assertEquals("北京", storage("get", "city", ""));
        // remove answers with the value it removed.
        assertEquals("北京", storage("remove", "city", ""));
        assertEquals(null, storage("get", "city", ""));
        storage("set", "token", "t1");
        // A value set through the RPC can be read through the separate GJLocalStorage interface.
        assertEquals("t1", ((LocalStorage) shadowOf(web).getJavascriptInterface("GJLocalStorage")).getItem("token"));
        assertEquals(null, storage("clear", "", ""));
        assertEquals(null, storage("get", "token", ""));
    }

    @Test
    public void shareRequestOpensTheBoardOverThisScreenAndTheShareAnswersIt() throws Exception {
        // The current page URL serves as the baseline: the share call itself loads nothing, so the
        // later answer is the first URL loaded after this one.
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(null, call("showShareDialog", new JSONObject().put("title", "国贸站").put("text", "地铁口集合")
                .put("url", page).put("img", JZTestApplication.stub.url() + "/img/type1.png")));
        PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's content must hang on this activity's window token, so the board opens over
        // this screen.
        assertEquals(screen.getWindow().getDecorView().getWindowToken(), board.getContentView().getApplicationWindowToken());
        board.getContentView().findViewById(R.id.wechat).performClick();
        idle();
        // The share result comes as a later answer to the same request, because id is not
        // incremented between the showShareDialog call and this read.
        JSONObject result = answer(page).getJSONObject("result");
        assertEquals("WEIXIN", result.getString("channelName"));
        assertTrue(result.getBoolean("isSuccess"));
    }

    @Test
    public void cityInfoIsTheChosenCity() throws Exception {
        City shanghai = new City();
        shanghai.id = 2;
        shanghai.name = "上海";
        shanghai.domain = "sh";
        ((CityService) ServiceFactory.getService(ServiceFactory.CITY_SERVICE)).updateSelectedCity(shanghai);
        JSONObject city = call("getCityInfo", new JSONObject()).getJSONObject("result");
        assertEquals(2, city.getInt("city_id"));
        assertEquals("上海", city.getString("city_name"));
    }

    @Test
    public void linksThePageFollowsOpenTheirScreens() throws Exception {
        follow("ganji://jobdetail?job_id=1001");
        Intent detail = nextStarted();
        assertEquals(JobDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("job_id"));

        String url = JZTestApplication.stub.url() + "/notice.html?from=h5&page=1";
        follow(url); // sent on as ganji://normalh5/<encoded url>
        // An http link is not loaded in place: it opens a second H5Activity whose WebView loads
        // the original URL unchanged, query included.
        H5Activity second = (H5Activity) StartAppTest.start(nextStarted());
        assertEquals(url, shadowOf((WebView) second.findViewById(R.id.webview)).getLastLoadedUrl());

        // A link with an unknown host falls back to the main tab screen.
        follow("ganji://nosuchhost?a=1");
        assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private void follow(String url) {
        // Every link must be consumed by the WebViewClient, which returns true, without finishing
        // the current screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        assertFalse(screen.isFinishing());
    }
}
