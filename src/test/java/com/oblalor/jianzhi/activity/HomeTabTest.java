/*
 * Runs MainTabActivity's home tab under JZTestApplication, which points the app's URLs at
 * BackendStub, on a 360 by 640 dp screen with native graphics and the RealTabHost and RealTabSpec
 * shadows. StartAppTest's helpers build activities, read the visible list texts, and await, which
 * polls until a condition returns non-null. noCityChosen runs before and after every test so each
 * starts with no selected city. Tests that stop the stub or change JZUrlConfig.httpUrl restore
 * them in finally, because later tests reuse JZTestApplication.stub.
 */
package com.oblalor.jianzhi.activity;

import static com.oblalor.jianzhi.activity.StartAppTest.await;
import static com.oblalor.jianzhi.activity.StartAppTest.homeList;
import static com.oblalor.jianzhi.activity.StartAppTest.homeRows;
import static com.oblalor.jianzhi.activity.StartAppTest.idle;
import static com.oblalor.jianzhi.activity.StartAppTest.nextStarted;
import static com.oblalor.jianzhi.activity.StartAppTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oblalor.framework.net.KCImageMgr;
import com.oblalor.framework.net.volley.ParseError;
import com.oblalor.jianzhi.JZApplication;
import com.oblalor.jianzhi.JZTestApplication;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.common.CityActivity;
import com.oblalor.jianzhi.activity.common.JobDetailActivity;
import com.oblalor.jianzhi.activity.tab.MainTabActivity;
import com.oblalor.jianzhi.adapter.JobAdapter;
import com.oblalor.jianzhi.config.JZUrlConfig;
import com.oblalor.jianzhi.domain.CaseList;
import com.oblalor.jianzhi.domain.City;
import com.oblalor.jianzhi.domain.Job;
import com.oblalor.jianzhi.html5.H5Activity;
import com.oblalor.jianzhi.service.CityService;
import com.oblalor.jianzhi.service.JobService;
import com.oblalor.jianzhi.service.MainIndexService;
import com.oblalor.jianzhi.utils.DeviceUtil;
import com.oblalor.jianzhi.utils.ServiceFactory;
import com.oblalor.jianzhi.utils.Utils;
import com.oblalor.jianzhi.widget.main.BannerDots;
import com.oblalor.jianzhi.widget.main.BannerGroup;
import com.oblalor.jianzhi.widget.main.MainIndexCaseList;
import com.oblalor.jianzhi.widget.main.MainIndexPostListItem;
import com.oblalor.jianzhi.widget.main.MainIndexPullToRefreshListView;
import com.oblalor.shadows.RealTabHost;
import com.oblalor.shadows.RealTabSpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.BackendStub;

/**
 * The home tab in MainTabActivity against the backend stand-in: the index for the city, the links
 * its taps dispatch, the city screen's pick, the saved index offline, and the located city.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = JZTestApplication.class, qualifiers = "w360dp-h640dp", shadows = {RealTabHost.class, RealTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTabTest {
    // ServiceFactory.getService(6) must return a CityService or this cast throws when the test
    // class is instantiated.
    private final CityService cities = (CityService) ServiceFactory.getService(6);

    /** A fresh install: no city chosen yet, the device in Beijing. */
    @Before
    @After
    public void noCityChosen() {
        // Activities started by the previous test are destroyed first so none of them keeps
        // receiving loads during this one.
        StartAppTest.destroyStarted();
        StartAppTest.device();
        cities.updateSelectedCity(new City());
    }

    // Waits until the home list shows the given job title, which shows that the index for the
    // current city has loaded.
    private MainTabActivity openHome(String job) throws Exception {
        MainTabActivity tabs = StartAppTest.setup(Robolectric.buildActivity(MainTabActivity.class));
        // Returning null keeps await polling; any non-null value ends the wait.
        await(() -> texts(homeList(tabs)).contains(job) ? true : null);
        return tabs;
    }

    // Reads the city label shown in the bar of the current fragment.
    private static String title(MainTabActivity tabs) {
        return ((TextView) tabs.getCurrentFragment().getView().findViewById(R.id.bar_city)).getText().toString();
    }

    @Test
    public void homeShowsTheCitysIndexRefreshesOnPullAndItsTapsOpenTheirScreens() throws Exception {
        MainTabActivity tabs = openHome("小学数学家教");
        StartAppTest.show(tabs, "home-bj");
        assertEquals("北京", title(tabs));
        assertTrue(texts(homeList(tabs)).containsAll(Arrays.asList("传单派发", "家教", "猜你喜欢")));
        BannerGroup banners = (BannerGroup) tabs.findViewById(R.id.bannerGroup);
        // The index provides two banners, so the group holds two children.
        assertEquals(2, banners.getChildCount());
        // two dots of 5dp radius 5dp apart
        assertEquals(5 * Utils.dipToPixel(5f), tabs.findViewById(R.id.banner_dots).getMeasuredWidth());

        // A down and an up at the same point 10 ms apart count as a tap on the first banner, which
        // opens H5Activity with that banner's page URL in extra_url.
        banners.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        banners.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 20, 20, 0));
        Intent page = nextStarted();
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals(JZTestApplication.stub.url() + "/files/banner1.html", page.getStringExtra("extra_url"));

        ListView list = homeList(tabs);
        list.getChildAt(3).performClick(); // banner, cases, 猜你喜欢, the first job
        Intent detail = nextStarted();
        assertEquals(JobDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first job row carries job id 1004 into JobDetailActivity.
        assertEquals("1004", detail.getStringExtra("job_id"));

        // A refresh installs a new adapter, so comparing against this instance tells when the pull
        // has reloaded the list.
        Adapter before = list.getAdapter();
        MainIndexPullToRefreshListView pull = (MainIndexPullToRefreshListView) tabs.findViewById(R.id.indexList);
        // DOWN at y 100, thirty MOVE events from 120 to 700, then UP at 720: a 620 pixel drag.
        for (int y = 100; y <= 720; y += 20) { // a finger pulls the list down and lets go
            pull.dispatchTouchEvent(MotionEvent.obtain(0, y, y == 100 ? MotionEvent.ACTION_DOWN
                    : y == 720 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        await(() -> { // the pull's scroll runs on the clock
            // Each poll advances the main looper clock by 50 ms so the scroll animation can
            // finish.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return !pull.isRefreshing() && list.getAdapter() != before ? true : null;
        });
        assertTrue(texts(list).contains("小学数学家教"));
    }

    @Test
    public void aCityPickedOnTheCityScreenReloadsTheHomeTab() throws Exception {
        MainTabActivity tabs = openHome("小学数学家教");
        Adapter shown = homeList(tabs).getAdapter();
        // Tapping the city label starts CityActivity for a result, which the test reads from the
        // shadow and starts itself.
        tabs.getCurrentFragment().getView().findViewById(R.id.bar_city).performClick();
        ShadowActivity.IntentForResult request = shadowOf(tabs).getNextStartedActivityForResult();
        CityActivity screen = (CityActivity) StartAppTest.start(request.intent);
        ListView list = (ListView) screen.findViewById(R.id.mCityList);
        await(() -> texts(list).contains("上海") && texts(list).contains("北京市") ? true : null); // the locate-me row: the fix's city
        await(() -> homeList(tabs).getAdapter() != shown ? true : null); // the home tab's reload for that fix is in first
        StartAppTest.show(screen, "city");
        list.performItemClick(list.getChildAt(3), 3, 3); // 定位, tips, 北京, 上海

        // Picking a row finishes the screen, stores "sh" as the current city and broadcasts
        // COM_GANJI_CITY_CHANGE.
        assertTrue(screen.isFinishing());
        assertEquals("sh", cities.getCurrentCity().domain);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> CityActivity.COM_GANJI_CITY_CHANGE.equals(sent.getAction())));
        // The test delivers the screen's result code and intent back to the tab activity itself
        // before checking the reload.
        shadowOf(tabs).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        await(() -> texts(homeList(tabs)).contains("商场导购") ? true : null);
        assertEquals("上海", title(tabs));
        // The previous city's jobs must be gone once the other city's index is shown.
        assertFalse(texts(homeList(tabs)).contains("小学数学家教"));
    }

    @Test
    public void anUnreachableServerShowsTheSavedIndex() throws Exception {
        // This first load fetches the index from the server before the stub is stopped.
        openHome("小学数学家教");
        StartAppTest.destroyStarted();
        // The port is kept so the stub can restart on the same address, which JZUrlConfig.httpUrl
        // still points at.
        int port = JZTestApplication.stub.port();
        JZTestApplication.stub.stop();
        try {
            MainTabActivity tabs = StartAppTest.setup(Robolectric.buildActivity(MainTabActivity.class));
            // The banner, the cases and the header take rows 0 to 2, so more than three rows means
            // at least one job row is shown.
            await(() -> homeRows(tabs) > 3 ? true : null);
            assertTrue(texts(homeList(tabs)).contains("小学数学家教"));
            // Some toast must have been shown while the server was down.
            assertNotNull(ShadowToast.getTextOfLatestToast());
        } finally {
            JZTestApplication.stub = BackendStub.start(port);
        }
    }

    @Test
    public void theDevicesPositionBecomesTheServersCityOrTheCityScreenOpens() throws Exception {
        // The located position is supplied through these system properties; the stub's log then
        // shows the app asked the latlng endpoint with exactly these coordinates.
        System.setProperty("baidu.location.lat", "31.2304");
        System.setProperty("baidu.location.lng", "121.4737");
        MainTabActivity tabs = openHome("商场导购");
        assertEquals("上海", title(tabs));
        assertTrue(JZTestApplication.stub.log().contains("GET /api/v1/client/latlng/31.2304,121.4737 -> 200"));

        // Resets to no chosen city and removes only the latitude, so no position is found and the
        // start opens CityActivity with IS_FROM_LAUNCH set.
        noCityChosen();
        System.clearProperty("baidu.location.lat");
        MainTabActivity failed = StartAppTest.setup(Robolectric.buildActivity(MainTabActivity.class));
        idle();
        Intent screen = shadowOf(failed).getNextStartedActivityForResult().intent;
        assertEquals(CityActivity.class.getName(), screen.getComponent().getClassName());
        assertTrue(screen.getBooleanExtra(CityActivity.IS_FROM_LAUNCH, false));
    }

    /** A stand-in server that answers every request with the body. */
    private static HttpServer answering(int port, String body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", x -> {
            // body.length() counts characters, which equals the byte count only because the bodies
            // used here are ASCII.
            x.sendResponseHeaders(200, body.length());
            x.getResponseBody().write(body.getBytes());
            x.close();
        });
        server.start();
        return server;
    }

    @Test
    public void aLocatedCityWithoutIdLeavesTheDefaultCitysLoad() throws Exception {
        // Every request to this server, including the latlng lookup, receives {"id":0}.
        HttpServer server = answering(0, "{\"id\":0}");
        String api = JZUrlConfig.httpUrl;
        JZUrlConfig.httpUrl = "http://127.0.0.1:" + server.getAddress().getPort(); // the index keeps its own address
        MainTabActivity tabs;
        try {
            tabs = StartAppTest.setup(Robolectric.buildActivity(MainTabActivity.class));
            // The located city must arrive with id 0 before httpUrl is put back.
            await(() -> cities.getLocationCity() != null && cities.getLocationCity().id == 0 ? true : null);
        } finally {
            JZUrlConfig.httpUrl = api;
            server.stop(0);
        }
        // Advancing the looper clock by six seconds lets delayed tasks posted during start run,
        // after which the default city's index must still appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        await(() -> texts(homeList(tabs)).contains("小学数学家教") ? true : null);
    }

    @Test
    public void aBodyThatIsNotJsonReachesOnlyTheErrorListener() throws Exception {
        int port = JZTestApplication.stub.port();
        JZTestApplication.stub.stop();
        // The replacement server takes the stub's port, so every service request receives a body
        // that is not JSON.
        HttpServer server = answering(port, "not json");
        try {
            List<Object> got = new ArrayList<Object>();
            ((MainIndexService) ServiceFactory.getService(4)).getMainIndexData("bj", "", "", (u, d) -> got.add(d), (u, e) -> got.add(e));
            ((JobService) ServiceFactory.getService(7)).getJobs(new HashMap<String, String>(), (u, p) -> got.add(p), (u, e) -> got.add(e));
            // After two callbacks and an idle, a count of exactly two and two ParseErrors means
            // neither success listener was called.
            await(() -> got.size() >= 2 ? true : null);
            idle();
            assertEquals(2, got.size());
            assertTrue(got.get(0) instanceof ParseError && got.get(1) instanceof ParseError);
        } finally {
            server.stop(0);
            // The stub comes back on the same port for later tests.
            JZTestApplication.stub = BackendStub.start(port);
        }
    }

    @Test
    public void homeWidgetsTakeNoDotsAndMoreThanFourCases() {
        Context app = RuntimeEnvironment.getApplication();
        BannerDots dots = new BannerDots(app);
        dots.measure(0, 0);
        // With no dots set, BannerDots measures to zero width.
        assertEquals(0, dots.getMeasuredWidth());
        MainIndexCaseList cases = new MainIndexCaseList(app);
        // Gson's fromJson(String) is lenient, so the unquoted keys and values parse; five cases
        // are bound and the fourth title, d, must land in title4.
        cases.bindData(new Gson().<List<CaseList>>fromJson("[{title:a},{title:b},{title:c},{title:d},{title:e}]",
                new TypeToken<List<CaseList>>() { }.getType()));
        assertEquals("d", ((TextView) cases.findViewById(R.id.title4)).getText().toString());
    }

    /** A row bound to a job with a picture, then recycled for one without, before the picture is in. */
    @Test
    public void aRecycledJobRowShowsNoPictureOfItsFormerJob() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The query string gives this image a URL that no other test requests.
        String image = JZTestApplication.stub.url() + "/img/type2.png?recycled";
        List<Job> jobs = new Gson().fromJson("[{id:1,image:'" + image + "',post_tags:[]},{id:2,post_tags:[]}]",
                new TypeToken<List<Job>>() { }.getType());
        JobAdapter adapter = new JobAdapter(screen, jobs);
        View row = adapter.getView(0, null, null);
        // The row built for job 1 is passed back as the recycled view for job 2, which has no
        // image.
        adapter.getView(1, row, null);
        MainIndexPostListItem item = new MainIndexPostListItem(screen);
        item.bindView(jobs.get(0));
        item.bindView(jobs.get(1));
        // Waits until the image for job 1 has reached the cache, then idles so any late delivery
        // to the views would already have happened.
        await(() -> KCImageMgr.getKCImageMgr(screen, JZApplication.cachePool).getBitmapFromCache(image));
        idle();
        assertNull(((ImageView) row.findViewById(R.id.jobImage)).getDrawable());
        assertNull(((ImageView) item.findViewById(R.id.jobImage)).getDrawable());
    }

    @Test
    public void deviceUtilReadsTheSystemsVersionAndMaker() {
        assertTrue(DeviceUtil.isCheckSystemVersion()); // Robolectric's SDK 35: release "15"
        // getManufacturerInfo must return exactly Build.MANUFACTURER.
        assertEquals(Build.MANUFACTURER, DeviceUtil.getManufacturerInfo());
    }
}
