package com.oblalor.jianzhi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalor.jianzhi.JZTestApplication;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.common.FeatureActivity;
import com.oblalor.jianzhi.activity.common.LaunchActivity;
import com.oblalor.jianzhi.activity.tab.MainTabActivity;
import com.oblalor.jianzhi.activity.tab.Tab1Fragment;
import com.oblalor.jianzhi.domain.ucenter.LogInData;
import com.oblalor.jianzhi.service.UCenterService;
import com.oblalor.jianzhi.utils.ServiceFactory;
import com.oblalor.jianzhi.widget.main.MainIndexPullToRefreshListView;
import com.oblalor.shadows.RealTabHost;
import com.oblalor.shadows.RealTabSpec;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The app's start command (README): the app, pointed at the backend stand-in, from LaunchActivity
 * through the splash to each screen it reaches; prints what each screen shows and saves its
 * screenshot under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = JZTestApplication.class, qualifiers = "w360dp-h640dp", shadows = {RealTabHost.class, RealTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
    // Every controller built through setup, in start order. It is static so the helpers the other
    // test classes call share it, and only destroyStarted empties it.
    private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    // Runs once per class before any activity is built. Other test classes call it so their
    // screens see the same position.
    @BeforeClass
    public static void device() {
        // the device's position, as the location stand-in reports it: Beijing
        System.setProperty("baidu.location.lat", "39.9042");
        System.setProperty("baidu.location.lng", "116.4074");
        System.setProperty("baidu.location.city", "北京市");
        System.setProperty("baidu.location.addr", "北京市东城区正义路2号");
    }

    @Test
    public void firstStartShowsIntroThenTabsAndLaterStartShowsTabs() throws Exception {
        // On this first start the splash opens the intro screen, not the tabs.
        Activity next = launch("1-splash");
        assertEquals(FeatureActivity.class.getName(), next.getClass().getName());
        show(next, "2-intro-1");
        ViewPager pager = (ViewPager) next.findViewById(R.id.mFeatureViewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // Page 3 is the last of the 4 pages. With no smooth scroll, an idle is enough to settle
        // it; no animation frames are needed.
        pager.setCurrentItem(3, false);
        idle();
        show(next, "3-intro-4");
        next.findViewById(R.id.mEnterBtn).performClick();
        assertTrue(next.isFinishing());
        MainTabActivity tabs = (MainTabActivity) start(nextStarted());
        // Home rows come from a request on another thread, so this waits until the adapter holds
        // more than 3 of them.
        ListView list = await(() -> homeRows(tabs) > 3 ? homeList(tabs) : null);
        assertTrue(tabs.getCurrentFragment() instanceof Tab1Fragment);
        show(tabs, "4-main-tabs-home");
        assertTrue(texts(list).contains("猜你喜欢"));

        destroyStarted(); // the first run is closed: one main tabs screen at a time, as singleTask keeps it
        // The prefs from the first run are still in place within this test, so the splash now goes
        // straight to the tabs.
        Activity later = launch("5-splash-again");
        assertEquals(MainTabActivity.class.getName(), later.getClass().getName());
        show(later, "6-main-tabs-later");
    }

    // ---- helpers the app's other tests use too ----

    /** Starts the launcher, shows the splash, waits its second and starts the screen it opens. */
    public static Activity launch(String name) throws Exception {
        Activity splash = setup(Robolectric.buildActivity(LaunchActivity.class));
        show(splash, name);
        // Advancing the paused main looper by 1000 ms runs the splash's delayed step. A shorter
        // time leaves the splash unfinished and nextStarted null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(splash.isFinishing());
        return start(nextStarted());
    }

    /** Destroys the activities the test started (their link actions and receivers go with them). */
    @After
    public void tearDown() {
        destroyStarted();
    }

    // Destroys in start order, then empties the list. A second call, such as @After following a
    // test's own call, does nothing.
    public static void destroyStarted() {
        for (ActivityController<?> controller : started) {
            controller.destroy();
        }
        started.clear();
    }

    // Takes the oldest start intent no test has consumed yet, or null when none is queued.
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        // The intent must name a component. An implicit intent fails here with a
        // NullPointerException.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = setup(Robolectric.buildActivity(cls, intent));
        idle();
        return activity;
    }

    public static <T extends Activity> T setup(ActivityController<T> controller) {
        // The controller is recorded before setup runs, so destroyStarted still destroys an
        // activity that throws while starting.
        started.add(controller);
        return controller.setup().get();
    }

    public static void idle() {
        // Runs only what is due now. Delayed posts need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main loop until the condition gives a value (the app's requests run on threads). */
    public static <T> T await(Callable<T> condition) throws Exception {
        // 300 rounds with a 20 ms sleep each give about 6 s before timing out. Each round idles
        // before checking, so results posted from request threads are delivered first.
        for (int i = 0; i < 300; i++) {
            idle();
            T value = condition.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Logs in as the login page does: an SMS code, read off the stand-in's log, then the login request. */
    public static LogInData logIn(String mobile) throws Exception {
        UCenterService ucenter = (UCenterService) ServiceFactory.getService(ServiceFactory.UCENTER_SERVICE);
        // Log lines before this count belong to earlier requests, so only a code sent after this
        // request is read.
        int sent = JZTestApplication.stub.log().size();
        ucenter.getMobileCode(mobile, null, null);
        String code = await(() -> smsCode(mobile, sent));
        // A one-element array lets the callback lambda set the result, and await returns it once
        // it is set.
        LogInData[] user = {null};
        ucenter.logIn(code, mobile, (url, data) -> user[0] = data, null);
        return await(() -> user[0]);
    }

    /** The SMS code the stand-in logged for the mobile after the first {@code from} lines of its log. */
    public static String smsCode(String mobile, int from) {
        List<String> log = JZTestApplication.stub.log();
        // from must not exceed the log's size, or subList throws.
        for (String line : log.subList(from, log.size()).toArray(new String[0])) {
            if (line.startsWith("SMS to " + mobile + ": code ")) {
                // The last 6 characters are taken as the code, so a line ending "code 123456"
                // gives "123456".
                return line.substring(line.length() - 6);
            }
        }
        // null tells await to keep waiting.
        return null;
    }

    public static ListView homeList(Activity tabs) {
        return ((MainIndexPullToRefreshListView) tabs.findViewById(R.id.indexList)).getRefreshableView();
    }

    public static int homeRows(Activity tabs) {
        ListView list = homeList(tabs);
        // The count is 0 before the adapter is set, so callers can poll without a null check.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Prints the texts the screen shows and saves its screenshot as target/screens/NAME.png. */
    public static void show(Activity activity, String name) throws Exception {
        // The decor view must already be laid out. A width or height of 0 makes createBitmap
        // throw.
        View root = activity.getWindow().getDecorView();
        System.out.println("screen " + name + " (" + activity.getClass().getSimpleName() + "): " + texts(root));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens, relative to the working directory, on first use.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // A view that is not visible adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
