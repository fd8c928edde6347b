/*
 * Robolectric tests that drive JobDetailActivity end to end: each test opens a job by its link,
 * plays the page's half of the JS bridge, then taps native buttons and checks toasts, dialogs,
 * started intents and lines in JZTestApplication.stub's log. open() calls the bridge as the page
 * script would, keeps the job JSON the native side hands back in the job field, and answers the
 * scripts the native side evaluates. apply() and the logged-out test build their postList() answer
 * from that field, so it must describe the screen being driven. tearDown destroys the started
 * screens and logs out, so each test starts logged out.
 */
package com.oblalor.jianzhi.activity;

import static com.oblalor.jianzhi.activity.StartAppTest.await;
import static com.oblalor.jianzhi.activity.StartAppTest.idle;
import static com.oblalor.jianzhi.activity.StartAppTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kercer.kerkee.browser.KCJSBridge;
import com.oblalor.framework.uridispatcher.UriDispatcher;
import com.oblalor.jianzhi.JZTestApplication;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.common.JobDetailActivity;
import com.oblalor.jianzhi.activity.common.LogInActivity;
import com.oblalor.jianzhi.service.UCenterService;
import com.oblalor.jianzhi.utils.JianzhiUrdUtil;
import com.oblalor.jianzhi.utils.ServiceFactory;
import com.oblalor.shadows.RealTabHost;
import com.oblalor.shadows.RealTabSpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;

/**
 * Job detail on the backend stand-in, its page (modules/detail/detail.html) answered as the page
 * does: the job from detailModules.getDetailData, then widget.onDataDownloadFinished, applyStatus()
 * and postList() from that job.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = JZTestApplication.class, shadows = {RealTabHost.class, RealTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobDetailActivityTest {
    // The apply tests log in with this number, and their expected log lines carry userId=10001 for
    // it.
    private static final String MOBILE = "13800138000"; // complete resume

    // Set by every open() and read by postList(); with two screens of different jobs open it
    // describes only the later one, which is why the stale screen below opens the same job as
    // detail.
    private JSONObject job;

    @After
    public void tearDown() {
        StartAppTest.destroyStarted();
        account().logOut();
    }

    @Test
    public void applyWithAnAddressThenCallAndCancel() throws Exception {
        StartAppTest.logIn(MOBILE);
        // 1002 asks for an invite code in the five cells: a wrong one is refused, a right one accepted
        JobDetailActivity subsidised = open("1002").get();
        // The wrong code leaves the button reading "报名参加", so a refused apply changes nothing on
        // the screen.
        apply(subsidised, 0, "JZ999");
        awaitToast("邀请码错误");
        assertEquals("报名参加", button(subsidised).getText().toString());
        // Retrying on the same screen with the right code and the same address index; for job
        // 1002, index 0 shows up in the log as addr=3.
        apply(subsidised, 0, "J2025");
        awaitLog("apply userId=10001 job=1002 addr=3");

        JobDetailActivity stale = open("1001").get(); // its page loaded before the apply below
        JobDetailActivity detail = open("1001").get();
        // Job 1001 needs no invite code, so null is passed; index 1 of its address list is logged
        // as addr=2.
        apply(detail, 1, null);
        awaitLog("apply userId=10001 job=1001 addr=2");
        await(() -> "取消报名".equals(button(detail).getText().toString()) ? true : null);
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        // The stale screen still shows the apply button, but the apply is refused with "已报名" and
        // its button then turns to "取消报名" as well.
        apply(stale, 0, null);
        awaitToast("已报名");
        assertEquals("取消报名", button(stale).getText().toString());

        // After applying, the call button first asks for confirmation with the number, then starts
        // an ACTION_CALL intent whose data is "tel:" plus that number.
        detail.findViewById(R.id.button_call).performClick();
        confirm("010-62000001");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:010-62000001", dial.getDataString());

        // With the button reading "取消报名", a tap asks for confirmation before the cancel reaches
        // the log; the button is then back to applying and enabled.
        button(detail).performClick();
        confirm("确定取消报名吗？");
        awaitLog("cancel userId=10001 job=1001");
        await(() -> "报名参加".equals(button(detail).getText().toString()) && button(detail).isEnabled() ? true : null);
    }

    // Before applying, the call button opens a one-button refusal dialog; closing it starts
    // nothing and leaves the call button enabled.
    @Test
    public void callIsRefusedBeforeApplying() throws Exception {
        StartAppTest.logIn(MOBILE);
        JobDetailActivity detail = open("1004").get();
        detail.findViewById(R.id.button_call).performClick();
        Dialog refusal = dialog("报名后才能查看企业联系方式");
        refusal.findViewById(R.id.one_btn).performClick();
        assertEquals(null, nextStarted());
        assertTrue(detail.findViewById(R.id.button_call).isEnabled());
    }

    // Not logged in: sharing needs no account.
    @Test
    public void shareBoardSharesWhatThePageGives() throws Exception {
        JobDetailActivity detail = open("2003").get();
        detail.findViewById(R.id.button_share).performClick();
        // The share button makes the native side evaluate "share()"; the answer is built from the
        // job's image, content and title plus the page's own URL.
        answer(page(detail), "share()", new JSONObject().put("img", job.getString("image"))
                .put("text", job.getString("job_content")).put("url", page(detail).getLastLoadedUrl()).put("title", job.getString("title")));
        PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        board.getContentView().findViewById(R.id.wechat).performClick();
        awaitToast("分享成功");
        assertFalse(board.isShowing());
        // The first line under the UMSocialService tag must name WEIXIN and the job's title, so
        // the title given in the answer is what gets shared.
        String shared = ShadowLog.getLogsForTag("UMSocialService").get(0).msg;
        assertTrue(shared, shared.startsWith("share to WEIXIN") && shared.contains(job.getString("title")));
    }

    @Test
    public void loggedOutApplyLogsInAndComesBackToTheSameJob() throws Exception {
        // Logged out, the apply button starts LogInActivity instead, carrying action applyJob and
        // the job id so the apply can resume after login.
        ActivityController<JobDetailActivity> screen = open("2001");
        button(screen.get()).performClick();
        Intent login = nextStarted();
        assertEquals(LogInActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("applyJob", login.getStringExtra("action"));
        assertEquals("2001", login.getStringExtra("jobId"));
        // Pausing and stopping the screen matches it being covered by the login screen.
        screen.pause().stop();

        StartAppTest.logIn(MOBILE);
        // what the login screen then does (KCApiUCenter.logIn, resume complete): the link back, no job id
        UriDispatcher.dispatcher(JianzhiUrdUtil.DispJianzhiDetail + "?action=applyJob");
        Intent back = nextStarted();
        ActivityInfo info = screen.get().getPackageManager().getActivityInfo(back.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode); // so the open screen receives it
        // A singleTask screen gets the link through onNewIntent, then restarts and resumes as it
        // comes back to the front.
        screen.newIntent(back).restart().resume();
        // Advances the main looper clock by 200 ms so that work the resume posts with a delay runs
        // before postList() is answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The job field still holds job 2001, since it was the last one opened; index 0 of its
        // list is logged as addr=8.
        answer(page(screen.get()), "postList()", postList());
        choose(0, null);
        awaitLog("apply userId=10001 job=2001 addr=8");
    }

    /** Opens the job's link and answers as its page does until the bottom bar shows. */
    private ActivityController<JobDetailActivity> open(String jobId) throws Exception {
        // The dispatcher starts the detail screen; nextStarted() hands back that intent so
        // Robolectric can build the activity from it.
        UriDispatcher.dispatcher(JianzhiUrdUtil.DispJianzhiDetail + "?job_id=" + jobId);
        ActivityController<JobDetailActivity> screen = Robolectric.buildActivity(JobDetailActivity.class, nextStarted());
        ShadowWebView page = page(StartAppTest.setup(screen));
        String url = page.getLastLoadedUrl();
        assertTrue(url, url.endsWith("/modules/detail/detail.html?job_id=" + jobId));
        assertTrue(new File(url.substring("file://".length(), url.indexOf('?'))).isFile());

        // Plays the page asking for the job with callbackId showJob; the native side answers by
        // evaluating window["showJob"](json).
        bridge(page, "detailModules", "getDetailData", "{\"jobId\":\"" + jobId + "\",\"callbackId\":\"showJob\"}");
        String shown = await(() -> String.valueOf(page.getLastEvaluatedJavascript()).startsWith("window[\"showJob\"](")
                ? page.getLastEvaluatedJavascript() : null);
        // The text between the first '(' and the final character is the JSON argument; the prefix
        // window["showJob"] holds no '(', so the call's own parenthesis is the first one.
        job = new JSONObject(shown.substring(shown.indexOf('(') + 1, shown.length() - 1));
        assertEquals(jobId, job.getString("id"));
        // Once the page reports it has finished loading, the native side evaluates applyStatus();
        // the answer is a one-element array copying has_subsidy and can_apply from the job.
        bridge(page, "widget", "onDataDownloadFinished", "{}");
        answer(page, "applyStatus()", new JSONArray().put(new JSONObject()
                .put("has_subsidy", job.getString("has_subsidy")).put("can_apply", job.getString("can_apply"))));
        // The bottom bar with the apply, call and share buttons is checked only after
        // applyStatus() has been answered.
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.job_detail_bottom_bar).getVisibility());
        return screen;
    }

    // Requires the job field to hold this screen's job, since the address list answered to
    // postList() comes from it.
    private void apply(JobDetailActivity detail, int address, String inviteCode) throws Exception {
        button(detail).performClick();
        answer(page(detail), "postList()", postList());
        choose(address, inviteCode);
    }

    // Maps each entry of post_addr_list, in order, to {postId, name}, so an index given to choose
    // is an index into post_addr_list; an empty list gives an empty array.
    private JSONArray postList() throws Exception {
        JSONArray list = new JSONArray(), addresses = job.getJSONArray("post_addr_list");
        for (int i = 0; i < addresses.length(); i++) {
            JSONObject a = addresses.getJSONObject(i);
            list.put(new JSONObject().put("postId", a.getString("id")).put("name", a.getString("name")));
        }
        return list;
    }

    /** Picks an address (and types the invite code) in the pop-up and taps OK. */
    private static void choose(int address, String inviteCode) {
        // The latest pop-up is taken to be the address picker that postList()'s answer opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        ((ListView) content.findViewById(R.id.lv)).performItemClick(null, address, address);
        // The invite code row must be visible exactly when a code is passed, so passing null for a
        // job that asks for a code fails here.
        assertEquals(inviteCode != null, content.findViewById(R.id.mInvitationCode).getVisibility() == View.VISIBLE);
        if (inviteCode != null) {
            ((EditText) content.findViewById(R.id.invite_code_receiver)).setText(inviteCode);
        }
        content.findViewById(R.id.btnOK).performClick();
        idle();
    }

    // The lambda yields null until the latest dialog is showing and its message text equals
    // message exactly; the dialog is then returned.
    private static Dialog dialog(String message) throws Exception {
        return await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && message.equals(((TextView) d.findViewById(R.id.message)).getText().toString()) ? d : null;
        });
    }

    private static void confirm(String message) throws Exception {
        // right_btn is the confirming button of the two-button dialog; idle() lets the confirmed
        // action run.
        dialog(message).findViewById(R.id.right_btn).performClick();
        idle();
    }

    private static Button button(JobDetailActivity detail) {
        // The apply button's text and enabled state are how these tests read the apply status.
        return (Button) detail.findViewById(R.id.button_apply_job);
    }

    private static ShadowWebView page(JobDetailActivity detail) {
        return shadowOf((WebView) detail.findViewById(R.id.mWebView));
    }

    // Calls object.method through the KCJSBridge registered under JS_INTERFACE, as the page's
    // script would, then idles so the native reply is evaluated.
    private static void bridge(ShadowWebView page, String object, String method, String args) {
        ((KCJSBridge) page.getJavascriptInterface(KCJSBridge.JS_INTERFACE)).call(object, method, args);
        idle();
    }

    /** Waits for the native side to run the script and gives it the page's value. */
    private static void answer(ShadowWebView page, String script, Object value) throws Exception {
        // Matches only when the last evaluated script equals script exactly, so a later evaluation
        // hides an earlier one.
        await(() -> script.equals(page.getLastEvaluatedJavascript()) ? true : null);
        // value.toString() is the JSON text the page would hand back to the evaluateJavascript
        // callback.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue(value.toString());
        idle();
    }

    private static UCenterService account() {
        // Cast to UCenterService so tearDown can log out through it.
        return (UCenterService) ServiceFactory.getService(1);
    }

    private static void awaitToast(String text) throws Exception {
        // Only the latest toast is compared, so a different toast shown afterwards keeps this
        // waiting.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()) ? true : null);
    }

    private static void awaitLog(String line) throws Exception {
        // contains() compares whole entries, so line must equal a full log line, not just a part
        // of one.
        await(() -> JZTestApplication.stub.log().contains(line) ? true : null);
    }
}
