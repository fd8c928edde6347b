/*
 * Robolectric tests for MainTabActivity's four tabs. Before each test the activity is built and
 * the test waits until the home list has more than three rows. tap() clicks a tab's view, idles,
 * and returns the fragment that is now visible, so the tests can compare fragment and adapter
 * instances across tab switches. A broadcast test checks that the share pop-up opens, and a link
 * test checks that a home case selects the job list with its options.
 */
package com.oblalor.jianzhi.activity;

import static com.oblalor.jianzhi.activity.StartAppTest.await;
import static com.oblalor.jianzhi.activity.StartAppTest.homeList;
import static com.oblalor.jianzhi.activity.StartAppTest.homeRows;
import static com.oblalor.jianzhi.activity.StartAppTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Adapter;

import com.oblalor.jianzhi.JZTestApplication;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.base.BaseFragment;
import com.oblalor.jianzhi.activity.tab.MainTabActivity;
import com.oblalor.jianzhi.activity.tab.Tab1Fragment;
import com.oblalor.jianzhi.activity.tab.Tab2Fragment;
import com.oblalor.jianzhi.activity.tab.Tab3Fragment;
import com.oblalor.jianzhi.activity.tab.Tab4Fragment;
import com.oblalor.jianzhi.domain.ShareContent;
import com.oblalor.shadows.RealTabHost;
import com.oblalor.shadows.RealTabSpec;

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

@RunWith(RobolectricTestRunner.class)
@Config(application = JZTestApplication.class, shadows = {RealTabHost.class, RealTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTabActivityTest {
    // Rebuilt before each test and destroyed after it through StartAppTest.destroyStarted().
    private MainTabActivity tabs;

    @BeforeClass
    public static void device() {
        StartAppTest.device();
    }

    @Before
    public void openTabsWithHomeLoaded() throws Exception {
        tabs = StartAppTest.setup(Robolectric.buildActivity(MainTabActivity.class));
        // More than three rows means the home page data has arrived, so the case views clicked
        // below are filled in.
        await(() -> homeRows(tabs) > 3 ? true : null);
    }

    @After
    public void destroy() {
        StartAppTest.destroyStarted();
    }

    // Clicks the tab's view rather than calling setCurrentTab, so the tab widget's click handling
    // is exercised too.
    private BaseFragment tap(int tab) {
        tabs.mTabHost.getTabWidget().getChildTabViewAt(tab).performClick();
        idle();
        assertTrue(tabs.getCurrentFragment().isVisible());
        return tabs.getCurrentFragment();
    }

    @Test
    public void switchingTabsKeepsEachTabsState() throws Exception {
        // The home adapter is kept so that, after switching away and back, assertSame shows the
        // home list was not rebuilt.
        Adapter home = homeList(tabs).getAdapter();
        BaseFragment list = tap(1), messages = tap(2), me = tap(3);
        assertTrue(list instanceof Tab2Fragment && messages instanceof Tab3Fragment && me instanceof Tab4Fragment);
        assertTrue(tap(0) instanceof Tab1Fragment);
        assertSame(home, homeList(tabs).getAdapter());
        // Returning to a tab must give the same fragment instance, not a new one.
        assertSame(list, tap(1));
        assertSame(me, tap(3));

        ShareContent content = new ShareContent();
        content.title = "兼职";
        // A broadcast with the SHARE action and a ShareContent extra must open the share pop-up
        // over the tabs.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("jianzhi.intent.action.SHARE").putExtra(ShareContent.SHARE_CONTENT, content));
        idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void jianzhilistLinkOfAHomeCaseSelectsTheJobList() throws Exception {
        tabs.findViewById(R.id.caseLayout3).performClick(); // 服务员: ganji://jianzhilist?job_type=3&lng=..&lat=..
        idle();
        assertEquals(1, tabs.mTabHost.getCurrentTab());
        JSONObject options = new JSONObject(((Tab2Fragment) tabs.getCurrentFragment()).getOptionsJson());
        assertEquals("3", options.getString("job_type"));
        // Besides the job_type taken from the link, the list's options carry citydomain bj.
        assertEquals("bj", options.getString("citydomain"));
    }
}
