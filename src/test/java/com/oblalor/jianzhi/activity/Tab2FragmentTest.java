/*
 * Drives the job-list tab of the main tabs screen. Before each test the tab is opened, and the
 * test waits for its filter bar and its web page. The tests then make the page's bridge calls
 * directly and read what the app answers. Choices made in the native filter menus reach the page
 * through the options call, and a bridge call from the page ends the pull-to-refresh. A
 * city-change broadcast makes the district menu reload. The tabs screen is started and destroyed
 * through StartAppTest's shared helpers, so its list of started activities is emptied after each
 * test.
 */
package com.oblalor.jianzhi.activity;

import static com.oblalor.jianzhi.activity.StartAppTest.await;
import static com.oblalor.jianzhi.activity.StartAppTest.homeRows;
import static com.oblalor.jianzhi.activity.StartAppTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.oblalor.jianzhi.JZTestApplication;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.tab.MainTabActivity;
import com.oblalor.jianzhi.domain.City;
import com.oblalor.jianzhi.domain.District;
import com.oblalor.jianzhi.service.CityService;
import com.oblalor.jianzhi.utils.ServiceFactory;
import com.oblalor.jianzhi.widget.DefaultWebView;
import com.oblalor.jianzhi.widget.PullToRefreshWebView;
import com.oblalor.jianzhi.widget.filtermenu.FilterMenuBar;
import com.oblalor.shadows.RealTabHost;
import com.oblalor.shadows.RealTabSpec;
import com.kercer.kerkee.browser.KCJSBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;

/** The job list tab against the backend stand-in; its page's calls are made on the bridge as list.html makes them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JZTestApplication.class, shadows = {RealTabHost.class, RealTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Tab2FragmentTest {
    // Filled by openJobList before each test: the tabs screen, the tab's filter menu bar, its
    // pull-to-refresh wrapper, and the shadow of the web view inside it, through which the loaded
    // URL, the evaluated JavaScript and the bridge object are read.
    private MainTabActivity tabs;
    private FilterMenuBar bar;
    private PullToRefreshWebView pull;
    private ShadowWebView page;

    @BeforeClass
    public static void device() {
        // Reuses the start test's system properties, so the location lookup reports the same
        // position here.
        StartAppTest.device();
    }

    @Before
    public void openJobList() throws Exception {
        // setup adds the controller to StartAppTest's shared list, which destroy empties after the
        // test.
        tabs = StartAppTest.setup(Robolectric.buildActivity(MainTabActivity.class));
        // Waits, as the start test does, until the home tab's list has more than three rows before
        // switching tabs.
        await(() -> homeRows(tabs) > 3 ? true : null);
        // Child tab 1 is the second tab, the job list.
        tabs.mTabHost.getTabWidget().getChildTabViewAt(1).performClick();
        idle();
        bar = (FilterMenuBar) tabs.findViewById(R.id.mFilterMenuBar2);
        pull = (PullToRefreshWebView) tabs.findViewById(R.id.mPullToRefreshWebView);
        page = shadowOf((DefaultWebView) pull.getRefreshableView());
        // Seven children are four menu tabs with three dividers between them, which is what menu()
        // relies on when it clicks child 2n for tab n.
        await(() -> bar.getChildCount() == 7 ? true : null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the page loads 200 ms after the tab
    }

    @After
    public void destroy() {
        StartAppTest.destroyStarted();
    }

    /** Opens menu n (tabs sit between dividers) and gives the list view with the id. */
    private ListView menu(int n, int listId) {
        // Tabs sit at even children, so n=0 clicks child 0 and n=3 clicks child 6, the last one.
        bar.getChildAt(2 * n).performClick();
        // Each menu opens as a popup window, and the latest one is read from the application
        // shadow.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(listId);
    }

    private static void pick(ListView list, int position) {
        // Builds the row's view through the adapter and clicks it, so the row's own click listener
        // runs; idle then runs the work it posted.
        list.getAdapter().getView(position, null, list).performClick();
        idle();
    }

    /** The page's bridge call; gives the argument the app answers the callback with. */
    private String call(String jsObject, String method, String args, String callback) throws Exception {
        ((KCJSBridge) page.getJavascriptInterface("kerkee")).call(jsObject, method, args);
        // The app answers a call by evaluating window["callback"](arg), and this prefix matches
        // that script.
        String prefix = "window[\"" + callback + "\"](";
        // Polls the last evaluated script, because the answer may come back from a request thread.
        String js = await(() -> page.getLastEvaluatedJavascript().startsWith(prefix) ? page.getLastEvaluatedJavascript() : null);
        // Strips the prefix and the closing parenthesis, leaving only the argument text.
        return js.substring(prefix.length(), js.length() - 1);
    }

    private JSONObject options() throws Exception {
        // getOptions answers with the current filter choices as a JSON object.
        return new JSONObject(call("listModules", "getOptions", "{\"callbackId\":\"onOptions\"}", "onOptions"));
    }

    @Test
    public void choicesFromTheServersMenusReachThePageAndItsDataEndsTheRefresh() throws Exception {
        // The tab loads the list module page from a file path.
        assertTrue(page.getLastLoadedUrl().endsWith("/html/modules/list/list.html"));
        assertTrue(new File(page.getLastLoadedUrl().substring("file://".length())).isFile()); // copied from the assets
        // Menu 0 is the job type list, with five entries.
        ListView types = menu(0, R.id.listView);
        assertEquals(5, types.getAdapter().getCount());
        pick(types, 1); // 促销导购
        // Menu 1 shows a parent list of districts; picking one fills the children list of streets
        // in the same popup.
        pick(menu(1, R.id.parent_listview), 0); // 海淀
        ListView streets = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.children_listview);
        assertEquals(2, streets.getAdapter().getCount());
        pick(streets, 0); // 中关村
        pick(menu(2, R.id.listView), 1); // 薪资最高
        pick(menu(3, R.id.mMultiListView), 1); // 日结
        // Menu 3 takes its choices only when its finish button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mFinishBtn).performClick();
        idle();
        // Once the last choice is confirmed, the page is told to load page 1 and the refresh
        // indicator starts.
        assertEquals("window.loadData(1)", page.getLastEvaluatedJavascript());
        assertTrue(pull.isRefreshing());

        JSONObject options = options();
        // Pairs of key and expected value for the choices made above, checked two at a time below.
        String[] want = {"job_type", "2", "district_id", "101", "street_id", "1011", "order", "2", "more", "d", "citydomain", "bj"};
        for (int i = 0; i < want.length; i += 2) {
            // The key doubles as the assertion message, so a failure names the option that
            // differs.
            assertEquals(want[i], want[i + 1], options.getString(want[i]));
        }
        // The location from the system properties is sent along with the choices.
        assertTrue(options.has("lat") && options.has("lng"));
        // getJobs takes the options back and answers with the server's job list.
        String jobs = call("listModules", "getJobs", "{\"options\":" + options + ",\"callbackId\":\"onJobs\"}", "onJobs");
        // The callback argument is a quoted JSON string; wrapping it in an array lets JSONArray
        // unquote it before the object and its data array are parsed.
        JSONArray data = new JSONObject(new JSONArray("[" + jobs + "]").getString(0)).getJSONArray("data");
        assertEquals(1, data.length());
        assertEquals(1001, data.getJSONObject(0).getInt("id"));

        ((KCJSBridge) page.getJavascriptInterface("kerkee")).call("widget", "onDataDownloadFinished", "{}");
        idle();
        // The page's finished signal ends the refresh.
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void cityChangeReloadsTheDistricts() throws Exception {
        CityService cities = (CityService) ServiceFactory.getService(ServiceFactory.CITY_SERVICE);
        // The new city is a bare City with only its id and domain set.
        City bj = cities.getCurrentCity(), sh = new City();
        sh.id = 2;
        sh.domain = "sh";
        try {
            // Selects the new city first, then broadcasts the change the tab listens for.
            cities.updateSelectedCity(sh);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.jianzhi.CITY_CHANGE"));
            ListView districts = menu(1, R.id.parent_listview);
            // Waits for the district menu to refill; its first row then names a district of the
            // new city.
            await(() -> "浦东".equals(((District) districts.getAdapter().getItem(0)).name) ? true : null);
            assertEquals(2, districts.getAdapter().getCount());
            // The page's options now carry the new city's domain.
            assertEquals("sh", options().getString("citydomain"));
        } finally {
            // Restores the earlier city even when an assertion above fails.
            cities.updateSelectedCity(bj);
        }
    }
}
