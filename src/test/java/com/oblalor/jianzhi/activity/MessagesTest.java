/*
 * Robolectric tests for in-app messages and pushes: the message list of a logged-in user, a failed
 * reload after a pull, a pushed message raising a notice and an unread badge, tapped notices
 * opening tabs, and the registration id being bound on the server. Pushes and taps are fed in
 * through MiPushClient.deliverMessage and deliverNotificationClick, and results are read from
 * notifications, views and the lines in JZTestApplication.stub's log. Each test ends by destroying
 * started screens and logging out, so the next one starts logged out.
 */
package com.oblalor.jianzhi.activity;

import static com.oblalor.jianzhi.activity.StartAppTest.await;
import static com.oblalor.jianzhi.activity.StartAppTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.oblalor.jianzhi.JZTestApplication;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.common.LaunchActivity;
import com.oblalor.jianzhi.activity.common.NotificationMsgListActivity;
import com.oblalor.jianzhi.activity.tab.MainTabActivity;
import com.oblalor.jianzhi.config.JZUrlConfig;
import com.oblalor.jianzhi.domain.NotificationMsg;
import com.oblalor.jianzhi.domain.Page;
import com.oblalor.jianzhi.push.XiaoMiPushReceiver;
import com.oblalor.jianzhi.service.MessageService;
import com.oblalor.jianzhi.kerkeeapi.KCApiUCenter;
import com.oblalor.jianzhi.utils.NotificationMgr;
import com.oblalor.jianzhi.utils.ServiceFactory;
import com.oblalor.jianzhi.utils.SharedPrefManager;
import com.oblalor.shadows.RealTabHost;
import com.oblalor.shadows.RealTabSpec;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = JZTestApplication.class, shadows = {RealTabHost.class, RealTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesTest {

    @After
    public void destroy() {
        StartAppTest.destroyStarted();
        KCApiUCenter.service.logOut();
    }

    // A copy of the log, so lines added later do not change the list a caller iterates.
    static List<String> stubLog() {
        return new ArrayList<String>(JZTestApplication.stub.log());
    }

    @Test
    public void loggedInUsersMessagesAreListedAndThenReadOnTheServer() throws Exception {
        // Logging in first matters because the list, and serverMessages(), ask for the saved user
        // id's messages.
        StartAppTest.logIn("13700000013");
        NotificationMsgListActivity list = StartAppTest.setup(Robolectric.buildActivity(NotificationMsgListActivity.class));
        PullToRefreshListView refresh = (PullToRefreshListView) list.findViewById(R.id.mNotificationMsgList);
        ListView rows = refresh.getRefreshableView();
        // The adapter's positions count the header rows, so the first message is the item at
        // getHeaderViewsCount().
        NotificationMsg msg = await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0
                ? (NotificationMsg) rows.getAdapter().getItem(rows.getHeaderViewsCount()) : null);
        assertEquals("欢迎使用兼职", msg.title);
        assertEquals(NotificationMsg.NOTIFICATION_UNREAD, msg.is_read);
        assertTrue(StartAppTest.texts(list.getWindow().getDecorView()).contains("完善简历后即可报名"));

        // Shows the list reads the message on the server: polls the server's list until its first
        // message is marked read.
        await(() -> serverMessages().data.get(0).is_read == NotificationMsg.NOTIFICATION_READED ? true : null);

        JZUrlConfig.httpUrl = "http://127.0.0.1:1"; // nothing listens there: a pull's reload fails
        // The pull must start a refresh at once; the reload it runs goes to the unreachable URL.
        pullDown(refresh);
        assertTrue(refresh.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the header's scroll, then the reload
        // After the failed reload the refresh ends and the load-failed container is shown.
        await(() -> refresh.isRefreshing() ? null : true);
        assertEquals(View.VISIBLE, list.findViewById(R.id.mLoadFailedContainer).getVisibility());
    }

    /** A finger pulling the list down from its top and letting go. */
    private static void pullDown(View view) {
        // Every event uses the same time as both down and event time; the finger goes down at y=10
        // and moves 40, 70 … 610 in 20 steps of 30 px before lifting at 610, a 600 px pull.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 610; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 610, 0));
    }

    // Fetches the saved user's messages from MessageService directly, bypassing the screens.
    private static Page<NotificationMsg> serverMessages() throws Exception {
        AtomicReference<Page<NotificationMsg>> page = new AtomicReference<Page<NotificationMsg>>();
        ((MessageService) ServiceFactory.getService(ServiceFactory.MESSAGE_SERVICE))
                .getMessages(SharedPrefManager.getInstance().getUserId(), (u, p) -> page.set(p), (u, e) -> { });
        return await(page::get);
    }

    @Test
    public void pushedMessageRaisesNotificationAndCountUntilTheListOpens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationMgr.getInstance().buildNotification(new NotificationMsg()); // the test notice, before any push
        // Notice id 100 is the one the push below must replace.
        assertNotNull(shadowOf(notices).getNotification(100).getSmallIcon());
        MainTabActivity tabs = StartAppTest.setup(Robolectric.buildActivity(MainTabActivity.class));
        // Tab 2 is the messages tab, whose unread badge is checked below.
        tabs.mTabHost.setCurrentTab(2);
        idle();
        MiPushMessage push = new MiPushMessage();
        push.setMessageId("push-13");
        push.setTitle("新职位");
        // The notice takes its title from the JSON content's "title", not from setTitle, as the
        // assertion below shows.
        push.setContent("{\"id\":\"7\",\"title\":\"新职位上线\",\"description\":\"快来报名\"}");
        MiPushClient.deliverMessage(app, push);
        idle();

        Notification shown = shadowOf(notices).getNotification(100);
        assertEquals("新职位上线", shadowOf(shown).getContentTitle().toString());
        TextView count = (TextView) tabs.findViewById(R.id.mMessageCount);
        // One pushed message makes the unread badge read "1" and show.
        assertEquals("1", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());

        // The notice's pending intent must target the message list; starting that list resets the
        // unread count to 0 and hides the badge on the still-open tabs.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NotificationMsgListActivity.class.getName(), open.getComponent().getClassName());
        StartAppTest.start(open);
        assertEquals(0, SharedPrefManager.getInstance().getNotReadCount());
        assertFalse(((TextView) tabs.findViewById(R.id.mMessageCount)).isShown());

        MiPushClient.deliverNotificationClick(app, push);
        // A tapped notice is reported to the server; the log line carries the push's message id.
        await(() -> stubLog().contains("bindDevToken ID=push-13 Platform=2") ? true : null);
    }

    /** A tapped notice of type 2 opens the main tabs as a new task on the me tab; one of type 3, on the job list tab. */
    @Test
    public void tappedNoticeOpensTheTabItsRedirectTypeNames() throws Exception {
        MainTabActivity tabs = (MainTabActivity) StartAppTest.start(tapNotice(NotificationMsg.REDIRECT_TYPE_PERSON_CENTER));
        // Gives the opened tabs 300 ms of main-looper time to switch to the tab the notice names.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(3, tabs.mTabHost.getCurrentTab());
        // The intent returned here is not started; the tabs already open still move to the job
        // list tab.
        tapNotice(NotificationMsg.REDIRECT_TYPE_JOB_RECOMMEND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, tabs.mTabHost.getCurrentTab());
    }

    /** The stand-in delivers the tap on a notice of the redirect type; the screen it starts. */
    private static Intent tapNotice(int redirectType) {
        MiPushMessage notice = new MiPushMessage();
        notice.setMessageId("notice-" + redirectType);
        // The redirect_type in the JSON content is what picks the tab; the other fields are fixed
        // for both taps.
        notice.setContent("{\"id\":\"9\",\"title\":\"新职位推荐\",\"notice_show_type\":2,\"redirect_type\":" + redirectType + "}");
        MiPushClient.deliverNotificationClick(RuntimeEnvironment.getApplication(), notice);
        idle();
        Intent open = StartAppTest.nextStarted();
        assertEquals(MainTabActivity.class.getName(), open.getComponent().getClassName());
        // The tap must start the main tabs as a new task, not inside an existing one.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return open;
    }

    @Test
    public void registrationIdReachesTheServerOnFirstStart() throws Exception {
        StartAppTest.setup(Robolectric.buildActivity(LaunchActivity.class));
        // The registration id is polled until set, then a bindDevToken line carrying it as Token
        // must reach the log.
        String regId = await(XiaoMiPushReceiver::getRegId);
        await(() -> stubLog().stream().anyMatch(l -> l.startsWith("bindDevToken") && l.contains(" Token=" + regId)) ? true : null);
    }
}
