/*
 * Exercises three logged-in screens against the backend stub. The resume editor saves fields and a
 * photo that come back on reload. ID verification uploads two card photos before it submits. The
 * withdrawal screen first sends the user to verification, then checks the amount and the SMS code,
 * and lowers the balance. For its run the class swaps in a stub of its own and puts the shared one
 * back afterwards. Each test logs in with its own mobile through StartAppTest.logIn, and after
 * each test the started activities are destroyed and the service is logged out.
 */
package com.oblalor.jianzhi.activity;

import static com.oblalor.jianzhi.activity.StartAppTest.await;
import static com.oblalor.jianzhi.activity.StartAppTest.idle;
import static com.oblalor.jianzhi.activity.StartAppTest.setup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.oblalor.jianzhi.JZTestApplication;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.common.UserApplyCashActivity;
import com.oblalor.jianzhi.activity.common.UserAuthActivity;
import com.oblalor.jianzhi.activity.common.UserResumeActivity;
import com.oblalor.jianzhi.domain.ucenter.PutUserResume;
import com.oblalor.jianzhi.domain.ucenter.UserResume;
import com.oblalor.jianzhi.service.UCenterService;
import com.oblalor.jianzhi.utils.ServiceFactory;
import com.oblalor.shadows.RealTabHost;
import com.oblalor.shadows.RealTabSpec;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import stubserver.BackendStub;

/**
 * Resume editor, ID verification and cash withdrawal against the backend stand-in, as a logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = JZTestApplication.class, shadows = {RealTabHost.class, RealTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserFormsTest {
    // The stub the application held before this class ran, put back after it.
    private static BackendStub shared;

    /** A stand-in of their own: the withdrawal lowers 13800138000's balance, which other tests read. */
    @BeforeClass
    public static void ownStub() {
        shared = JZTestApplication.stub;
        // A fresh stub replaces the shared one for every test in this class.
        JZTestApplication.stub = BackendStub.start(0);
    }

    @AfterClass
    public static void sharedStub() {
        JZTestApplication.stub.stop();
        JZTestApplication.stub = shared;
    }

    /** The service keeps its cookie in memory across the sandbox's tests: log out again. */
    @After
    public void destroy() {
        StartAppTest.destroyStarted();
        service().logOut();
    }

    @Test
    public void resumeChangesAreSavedAndComeBackOnReload() throws Exception {
        // A mobile used by this test only, so its resume starts from the server's defaults.
        StartAppTest.logIn("13900001601");
        UserResumeActivity resume = loadedResume();
        ((TextView) resume.findViewById(R.id.mNickName)).setText("小李");
        ((TextView) resume.findViewById(R.id.mRealNameEditText)).setText("李四");
        // The birthday selector has a year column and a month column, one entry for each.
        pick(resume, R.id.mBirthdayLayout, "1995年", "6月");
        pick(resume, R.id.mSchoolLayout, "2013年");
        // The tags selector is a single list of ticks.
        pick(resume, R.id.mTagsLayout, "开朗", "会英语");
        // Item 0 chooses the gallery.
        pickPhoto(resume, R.id.mUpdateHeaderContainer, 0);
        // The upload's answer lands in a private field, which is read through reflection.
        Field field = UserResumeActivity.class.getDeclaredField("putUserResume");
        field.setAccessible(true);
        String logo = await(() -> ((PutUserResume) field.get(resume)).logo);  // the upload's answer
        resume.findViewById(R.id.mSaveTextView).performClick();
        // Saving finishes the screen once the server accepts the resume.
        await(() -> resume.isFinishing() ? true : null);
        assertEquals("保存简历成功", ShadowToast.getTextOfLatestToast());

        // A second screen loads from the server, so the values below show the save went through.
        UserResumeActivity again = loadedResume();
        assertEquals("1995年6月", text(again, R.id.mBirthdayTextView));
        // The enrol date shows only the year.
        assertEquals("2013", text(again, R.id.mEnrolDateTextView));
        // Picked tags are joined with a comma.
        assertEquals("开朗,会英语", text(again, R.id.mTagsTextView));
        assertEquals("小李", text(again, R.id.mNickName));
        assertEquals("李四", text(again, R.id.mRealNameEditText));
        // The stub logs each request it serves as method, path and status; this line is the
        // request for the saved logo's path.
        String photo = "GET " + Uri.parse(logo).getPath() + " -> 200";
        await(() -> stub().log().contains(photo) ? true : null);  // the reloaded screen shows the uploaded photo

        // a resume the server sends with no tags and no birth date loads as the screen's load callback does
        UserResume bare = new Gson().fromJson("{\"tags_list\":[{\"id\":1,\"name\":\"勤奋\"}]}", UserResume.class);
        Field loaded = UserResumeActivity.class.getDeclaredField("mUserResume");
        loaded.setAccessible(true);
        // Sets the field and calls the private update the way the load callback would.
        loaded.set(again, bare);
        Method show = UserResumeActivity.class.getDeclaredMethod("updateUiFromNet", UserResume.class);
        show.setAccessible(true);
        show.invoke(again, bare);
        // With tags_list present but no tags, the tags text stays empty.
        assertEquals("", text(again, R.id.mTagsTextView));
    }

    @Test
    public void unverifiedUserIsVerifiedThenWithdrawsWithinBalance() throws Exception {
        // This mobile's account starts unverified.
        StartAppTest.logIn("13800138000");
        UserApplyCashActivity cash = setup(Robolectric.buildActivity(UserApplyCashActivity.class));
        // The withdrawal screen sends an unverified user to verification, expecting a result back.
        IntentForResult toAuth = await(() -> shadowOf(cash).getNextStartedActivityForResult());
        assertEquals(UserAuthActivity.class.getName(), toAuth.intent.getComponent().getClassName());

        // The controller is kept so that saved() can read the verification screen's instance
        // state.
        ActivityController<UserAuthActivity> controller = Robolectric.buildActivity(UserAuthActivity.class, toAuth.intent);
        UserAuthActivity auth = setup(controller);
        ((TextView) auth.findViewById(R.id.mCertificate)).setText("110101199805050011");
        synchronized (stub().log()) {  // the stand-in logs an upload before it answers: held back here, it is in progress
            pickPhoto(auth, R.id.mCardFront, 1);
            auth.findViewById(R.id.mCardBack).performClick();  // the other card tapped meanwhile
        }
        // The front card's URL shows in the saved state once its upload has answered.
        await(() -> saved(controller).getString("FrontImageUrl"));
        synchronized (stub().log()) {
            // Second round: the back card comes from the gallery while the front card is tapped.
            pickPhoto(auth, R.id.mCardBack, 0);
            auth.findViewById(R.id.mCardFront).performClick();
        }
        await(() -> saved(controller).getString("BackImageUrl"));
        auth.findViewById(R.id.mSubmit).performClick();
        await(() -> auth.isFinishing() ? true : null);
        // The stub logs the submitted ID number.
        assertTrue(logged(" certificate_num=110101199805050011"));
        // Hands the verification screen's result back to the withdrawal screen, as the system
        // would.
        shadowOf(cash).receiveResult(toAuth.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        idle();
        // A successful verification keeps the withdrawal screen open.
        assertFalse(cash.isFinishing());

        ((TextView) cash.findViewById(R.id.mName)).setText("张三");  // prefilled only for a verified user
        ((TextView) cash.findViewById(R.id.mAccount)).setText("zhangsan@alipay.example");
        TextView amount = (TextView) cash.findViewById(R.id.mAmount);
        assertEquals("当前余额为120.50", amount.getHint().toString());
        // 120.51 is one cent over the balance shown in the hint, so the screen refuses it before
        // any request is made.
        amount.setText("120.51");
        cash.findViewById(R.id.mSubmit).performClick();
        assertEquals("您输入的金额不能大于余额", ShadowToast.getTextOfLatestToast());
        // 20.5 is within the balance, but no code has been entered yet.
        amount.setText("20.5");
        cash.findViewById(R.id.mSubmit).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

        // The log size before the code request, so smsCode reads only newer lines.
        int from = stub().log().size();
        View codeButton = cash.findViewById(R.id.mCodeButton);
        codeButton.performClick();
        assertFalse(codeButton.isClickable());  // counting down
        String[] drawn = {null};
        // The countdown text is read from what the button draws, by using a canvas that records
        // the last text passed to drawText.
        codeButton.draw(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn[0] = text;
            }
        });
        assertEquals("60后可重试", drawn[0]);  // from the layout's CountFrom
        ((TextView) cash.findViewById(R.id.mCode)).setText(await(() -> StartAppTest.smsCode("13800138000", from)));
        cash.findViewById(R.id.mSubmit).performClick();
        // The screen finishes once the server accepts the withdrawal.
        await(() -> cash.isFinishing() ? true : null);
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        // 20.50 taken from 120.50 leaves 100.00, as the stub logs it.
        assertTrue(logged(" amount=20.50 balance=100.00"));
        String[] records = {null};
        // The cash record lists the withdrawal as a negative amount.
        service().getCashRecord(1, (url, response) -> records[0] = response, null);
        assertTrue(await(() -> records[0]).contains("\"amount\":\"-20.50\""));
    }

    @Test
    public void withdrawalClosesWhenTheUserLeavesVerification() throws Exception {
        StartAppTest.logIn("13900001602");
        UserApplyCashActivity cash = setup(Robolectric.buildActivity(UserApplyCashActivity.class));
        IntentForResult toAuth = await(() -> shadowOf(cash).getNextStartedActivityForResult());
        UserAuthActivity auth = setup(Robolectric.buildActivity(UserAuthActivity.class, toAuth.intent));
        // Back leaves verification without submitting; the result passed on is whatever the screen
        // has set.
        auth.onBackPressed();
        shadowOf(cash).receiveResult(toAuth.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        // With a failed result, the withdrawal screen closes with a toast.
        assertTrue(cash.isFinishing());
        assertEquals("验证身份失败", ShadowToast.getTextOfLatestToast());

        UserApplyCashActivity again = setup(Robolectric.buildActivity(UserApplyCashActivity.class));
        IntentForResult toAuthAgain = await(() -> shadowOf(again).getNextStartedActivityForResult());
        // RESULT_CANCELED with no intent, as when the screen sets no result at all.
        shadowOf(again).receiveResult(toAuthAgain.intent, Activity.RESULT_CANCELED, null);  // left with no answer
        assertTrue(again.isFinishing());
    }

    // ---- helpers ----

    private static BackendStub stub() {
        // Reads the static on each call, so while this class runs it returns the class's own stub.
        return JZTestApplication.stub;
    }

    private static UCenterService service() {
        return (UCenterService) ServiceFactory.getService(1);
    }

    private static boolean logged(String end) {
        // Log lines are matched by their ending, so the method and path before it do not matter.
        return stub().log().stream().anyMatch(line -> line.endsWith(end));
    }

    private static UserResumeActivity loadedResume() throws Exception {
        UserResumeActivity resume = setup(Robolectric.buildActivity(UserResumeActivity.class));
        View save = resume.findViewById(R.id.mSaveTextView);
        // Waits until the save button is visible before the screen is used.
        await(() -> save.getVisibility() == View.VISIBLE ? true : null);
        return resume;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the row's pop-up selector, taps the entries (one per column, or the ticks of a list) and confirms. */
    @SuppressWarnings("unchecked")
    private static void pick(Activity activity, int row, String... entries) {
        activity.findViewById(row).performClick();
        idle();
        View selector = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup columns = (ViewGroup) selector.findViewById(R.id.mSelectorContainer);
        for (int i = 0; i < entries.length; i++) {
            // The adapter of column 0 decides the selector kind: an ArrayAdapter means one column
            // per entry.
            ListView column = (ListView) columns.getChildAt(0);
            if (column.getAdapter() instanceof ArrayAdapter) {  // SingleSelector: a row in each column
                column = (ListView) columns.getChildAt(i);
                // getPosition finds the entry's row by equality, and performItemClick with no view
                // selects that row.
                column.performItemClick(null, ((ArrayAdapter<String>) column.getAdapter()).getPosition(entries[i]), 0);
            } else {  // MultiSelector: a tick in the one list
                // Only rows already laid out as children of the list are searched.
                for (int j = 0; j < column.getChildCount(); j++) {
                    View item = column.getChildAt(j);
                    if (entries[i].equals(((TextView) item.findViewById(R.id.mKeyTextView)).getText().toString())) {
                        item.findViewById(R.id.mKeyCheckBox).performClick();
                    }
                }
            }
        }
        // The done button confirms the choices and closes the selector.
        selector.findViewById(R.id.mDone).performClick();
        idle();
    }

    /** Taps the view, chooses the gallery (item 0: a JPEG file) or the camera (1: a bitmap) and answers as it would. */
    private static void pickPhoto(Activity activity, int view, int item) throws Exception {
        activity.findViewById(view).performClick();
        idle();
        // The dialog's item picks the source: 0 for the gallery, 1 for the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // The request code is 1000 for the gallery and 1001 for the camera.
        assertEquals(1000 + item, gallery.requestCode);
        File file = new File(activity.getCacheDir(), "gallery.jpg");
        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The gallery answers with the JPEG file's Uri, and the camera with the bitmap in the data
        // extra.
        Intent answer = item == 0 ? new Intent().setData(Uri.fromFile(file)) : new Intent().putExtra("data", bitmap);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, answer);
        idle();
    }

    private static Bundle saved(ActivityController<?> controller) {
        Bundle state = new Bundle();
        // saveInstanceState runs the activity's own save, so the bundle holds what it keeps, such
        // as the uploaded card URLs.
        controller.saveInstanceState(state);
        return state;
    }
}
