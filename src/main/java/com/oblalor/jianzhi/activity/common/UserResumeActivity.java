/*
 * Loads the signed-in user's resume from the user-centre service, shows it in an editable form,
 * and sends the edited version back. onCreate runs setup in a fixed order. findView binds views,
 * setListener wires clicks, initSelector builds the three pop-up pickers, and initData starts the
 * fetch. When the fetch succeeds, updateUiFromNet fills the views and the catalogue of tags, then
 * moves each picker to the saved value. Picker callbacks, the avatar upload and checkPutResumeData
 * all write into one shared putUserResume object, and the Save button sends that object. A
 * successful save may route back to the job-detail screen before the activity finishes.
 */
package com.oblalor.jianzhi.activity.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblalor.framework.net.KCError;
import com.oblalor.framework.net.KCImageMgr;
import com.oblalor.framework.net.KCListener;
import com.oblalor.framework.net.volley.Response;
import com.oblalor.framework.net.volley.VolleyError;
import com.oblalor.framework.task.KCTaskExecutor;
import com.oblalor.framework.uridispatcher.UriDispatcher;
import com.oblalor.jianzhi.JZApplication;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.base.BaseActivity;
import com.oblalor.jianzhi.activity.tab.Tab4Fragment;
import com.oblalor.jianzhi.config.JZUrlConfig;
import com.oblalor.jianzhi.domain.ServerError;
import com.oblalor.jianzhi.domain.ucenter.PutUserResume;
import com.oblalor.jianzhi.domain.ucenter.Tags;
import com.oblalor.jianzhi.domain.ucenter.UserResume;
import com.oblalor.jianzhi.http.ResultState;
import com.oblalor.jianzhi.service.UCenterService;
import com.oblalor.jianzhi.utils.ImageChooserUtil;
import com.oblalor.jianzhi.utils.ImageUtil;
import com.oblalor.jianzhi.utils.JianzhiUrdUtil;
import com.oblalor.jianzhi.utils.ServiceFactory;
import com.oblalor.jianzhi.widget.popselector.MultiSelectorManager;
import com.oblalor.jianzhi.widget.popselector.SelectState;
import com.oblalor.jianzhi.widget.popselector.Selector;
import com.oblalor.jianzhi.widget.popselector.SelectorChanged;
import com.oblalor.jianzhi.widget.popselector.SelectorCreator;
import com.oblalor.jianzhi.widget.popselector.SingleSelector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人简历
 */
public class UserResumeActivity extends BaseActivity {

    /**
     * Log tag for every Log call in this activity, taken from the class's simple name.
     */
    private static final String TAG =
            UserResumeActivity.class.getSimpleName();
    private ImageView mHeaderIcon;
    private RelativeLayout mUpdateHeaderContainer;

    private TextView mBirthdayTextView;
    private TextView mEnrolDateTextView;
    private TextView mTagsTextView;

    private EditText mNickName;
    private EditText mRealNameEditText;
    private EditText mSchoolName;
    private EditText mMajorEditText;
    private EditText mDeclaration;

    private RadioButton mIsStudent;
    private RadioButton mNotStudent;

    private RadioButton mMan;
    private RadioButton mWoman;

    /**
     * One service instance does all the server work for this screen. It fetches and saves the
     * resume, formats tags, builds the year and month lists, and turns network errors into
     * messages.
     */
    private UCenterService service =
            (UCenterService) ServiceFactory.getService(
                    ServiceFactory.UCENTER_SERVICE);

    /**
     * Server copy of the resume as last loaded. It stays null until the first successful fetch,
     * and the default-position methods do nothing while it is null.
     */
    private UserResume mUserResume;
    /**
     * Request body built up over the screen's life. The load copies account and certificate_num
     * into it, the pickers set the dates, the avatar upload sets logo, and checkPutResumeData
     * fills the rest just before sending. Optional fields are written only when their input is
     * non-empty, so an emptied field keeps whatever this object already held.
     */
    private PutUserResume putUserResume = new PutUserResume();
    /**
     * Full catalogue of selectable tags from the server's tags_list. Row i of the tags picker is
     * built from element i, so a picker position maps straight back through
     * tagsArray.get(position).
     */
    private ArrayList<Tags> tagsArray;
    private Selector birthdaySelector;
    private Selector enrolDateSelector;
    private Selector tagsSelector;
    /**
     * Birthday picker range, given to the service as years 1951 to 2000 and months 1 to 12.
     */
    private int fromYear = 1951;
    private int toYear = 2000;
    private int fromMonth = 1;
    private int toMonth = 12;
    /**
     * Last confirmed year and month, each with its suffix, for example "1990年" and "05月". The
     * birthday text is refreshed only once both are non-empty, and cancelling the picker restores
     * them.
     */
    private String birthdayLastSelYear;
    private String birthdayLastSelMonth;

    /**
     * Enrolment picker range, years 1971 to 2015.
     */
    private int enrolFromYear = 1971;
    private int enrolToYear = 2015;
    /**
     * Last confirmed enrolment year. From the picker it carries the 年 suffix, and from the server
     * it does not. updateEnrolDate strips 年 either way, so both forms give the same request value.
     */
    private String enrolDateSelLast;

    /**
     * These start as empty lists so indexOf returns -1 rather than failing before initSelector
     * replaces them with the service's lists.
     */
    private ArrayList<String> birthdayYearArray = new ArrayList<>();
    private ArrayList<String> birthdayMonthArray = new ArrayList<>();
    private ArrayList<String> enrolDateYearArray = new ArrayList<>();

    /**
     * Tags the user currently has chosen. Every entry is an object taken from tagsArray, so
     * contains and indexOf in the tags callback find the same instances that were seeded here.
     */
    private ArrayList<Tags> tagsSelLastList = new ArrayList<>();

    private RelativeLayout mTagsLayout;
    private RelativeLayout mSchoolLayout;
    private RelativeLayout mBirthdayLayout;

    /**
     * Anchor view passed to each picker's show call.
     */
    private RelativeLayout mParent;

    /**
     * The order of setup matters. setListener needs the views bound by findView, because its null
     * checks would silently skip any view not yet found. initSelector must run before initData,
     * because the load callback fills tagsSelector and reads the picker arrays.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume);
        initView();
        findView();
        setListener();
        initSelector();
        initData();

    }

    private void findView() {
        // Save stays hidden until a resume has loaded. initData shows it on success and hides it
        // again on failure, so an empty form cannot be submitted.
        mTitleBar.setmSaveTextViewVisi(View.GONE);
        mBirthdayTextView = (TextView) findViewById(
                R.id.mBirthdayTextView);

        mEnrolDateTextView = (TextView) findViewById(
                R.id.mEnrolDateTextView);

        mTagsTextView = (TextView) findViewById(
                R.id.mTagsTextView);
        mNickName = (EditText) findViewById(
                R.id.mNickName);

        mRealNameEditText = (EditText) findViewById(
                R.id.mRealNameEditText);

        mMajorEditText = (EditText) findViewById(
                R.id.mMajorEditText);

        mDeclaration = (EditText) findViewById(
                R.id.mDeclaration);

        mSchoolName = (EditText) findViewById(R.id.mSchoolName);

        mParent = (RelativeLayout) findViewById(R.id.mParent);

        mTagsLayout = (RelativeLayout) findViewById(
                R.id.mTagsLayout);
        mSchoolLayout = (RelativeLayout) findViewById(
                R.id.mSchoolLayout);
        mBirthdayLayout = (RelativeLayout) findViewById(
                R.id.mBirthdayLayout);

        mUpdateHeaderContainer = (RelativeLayout)
                findViewById(
                        R.id.mUpdateHeaderContainer);

        mHeaderIcon = (ImageView) findViewById(R.id
                .mHeaderIcon);
        mMan = (RadioButton) findViewById(
                R.id.mMan);
        mWoman = (RadioButton) findViewById(
                R.id.mWoman);

        mIsStudent = (RadioButton) findViewById(
                R.id.mIsStudent);
        mNotStudent = (RadioButton) findViewById(
                R.id.mNotStudent);
    }

    /**
     * Every listener is attached only when its view was found, so a layout without one of these
     * ids just loses that interaction.
     */
    private void setListener() {
        if (mTitleBar != null) {
            mTitleBar.setSaveClick(saveClick);
        }
        if (mBirthdayLayout != null) {
            mBirthdayLayout.setOnClickListener(selectorClick);
        }
        if (mSchoolLayout != null) {
            mSchoolLayout.setOnClickListener(selectorClick);
        }
        if (mTagsLayout != null) {
            mTagsLayout.setOnClickListener(selectorClick);
        }

        // Tapping the avatar area opens the gallery/camera chooser. The chosen image comes back
        // through onActivityResult.
        if (mUpdateHeaderContainer != null) {
            mUpdateHeaderContainer.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageChooserUtil
                                    .showImageAndCameraChooser(
                                            UserResumeActivity.this);
                        }
                    });
        }

        // One shared listener for the four radio buttons. It only hides the soft keyboard, so the
        // keyboard left open by a text field does not cover the form. The checked state itself is
        // left to the radio buttons.
        View.OnClickListener onClickListener = new View
                .
                        OnClickListener
                () {
            @Override
            public void onClick(View v) {
                hide_keyboard_from(
                        getApplicationContext(), v);
            }
        };
        if (mIsStudent != null) {
            mIsStudent.setOnClickListener(
                    onClickListener);
        }

        if (mNotStudent != null) {
            mNotStudent.setOnClickListener(
                    onClickListener);
        }

        if (mMan != null) {
            mMan.setOnClickListener(onClickListener);
        }

        if (mWoman != null) {
            mWoman.setOnClickListener(
                    onClickListener);
        }

    }

    /**
     * Fetches the resume and switches the base screen between loading, success and failure states.
     * The retry listener calls this method again after a failure.
     */
    private void initData() {
        setTitleText("我的简历");

        updateLoadState(new ResultState(ResultState.LOADING));
        service.getUCenterResume(new Response.Listener<UserResume>() {
            @Override
            public void onResponse(String requestTag,
                                   UserResume response) {
                // A null response changes neither the load state nor the Save button, so the
                // screen stays in its loading state.
                if (response != null) {
                    // mUserResume must be set before updateUiFromNet, which reads it back while
                    // seeding the chosen tags.
                    mUserResume = response;
                    Log.d(TAG, "resume loaded");
                    updateUiFromNet(response);
                    updateLoadState(new ResultState(ResultState.LOAD_SUCCESS));

                    mTitleBar.setmSaveTextViewVisi(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(String requestTag,
                                        VolleyError
                                                error) {
                // The service turns the Volley error into a ServerError, and its message is shown
                // as a toast.
                ServerError serverError = service
                        .getNetErrorMessage
                                (error);
                String errorMsg =
                        serverError.message;
                Toast.makeText(
                        getApplicationContext(), errorMsg,
                        Toast.LENGTH_SHORT).show();
                updateLoadState(new ResultState(ResultState.LOAD_FAILED));
                mTitleBar.setmSaveTextViewVisi(View.GONE);
            }
        });
    }

    /**
     * 选择图片
     */
    @Override
    protected void onActivityResult(int
                                            requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled chooser, is ignored.
        super.onActivityResult(requestCode, resultCode,
                data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request 1000 returns a picked image. Its path is read from the intent and decoded at
            // a reduced sample size using the 150 and 100 bounds. The avatar is updated only when
            // both the path and the bitmap are usable.
            case 1000:
                String filePath = ImageChooserUtil
                        .getPickImagePath(this, data);
                if (!TextUtils.isEmpty(filePath)) {
                    Bitmap bitmap = ImageUtil
                            .decodeSampledBitmapFromResource(
                                    filePath, 150, 100);
                    if (bitmap != null) {
                        // The circular crop is used only for display. The upload below sends the
                        // file at filePath.
                        mHeaderIcon.setImageBitmap(ImageUtil.getCircleBitmap(bitmap));
                        // The upload runs off the main thread and stores the server's reply as the
                        // logo on the UI thread. If Save is pressed before the upload finishes,
                        // the request goes out with the previous logo value.
                        KCTaskExecutor.executeTask(new Runnable
                                () {
                            @Override
                            public void run() {
                                // Runs on a worker thread, and the whole reply string from the
                                // upload URL becomes the logo value.
                                final String responseStr =
                                        ImageChooserUtil
                                                .uploadFile(
                                                        filePath,
                                                        JZUrlConfig.resumeImageUploadUrl);
                                // The logo is written on the UI thread, the same thread that
                                // builds and sends putUserResume.
                                KCTaskExecutor.runTaskOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        putUserResume.logo = responseStr;
                                    }
                                });
                            }
                        });
                    }
                }
                break;

            // Request 1001 returns a camera shot as a Bitmap in the intent. The bitmap is shown as
            // a circle and uploaded directly, with the same UI-thread write of the reply into
            // logo.
            case 1001:
                final Bitmap bitmap = ImageChooserUtil
                        .getCameraBitmap(data);
                if (bitmap != null) {
                    mHeaderIcon.setImageBitmap(ImageUtil.getCircleBitmap(bitmap));
                    KCTaskExecutor.executeTask(new Runnable() {
                        @Override
                        public void run() {
                            final String responseStr =
                                    ImageChooserUtil
                                            .uploadFile(
                                                    bitmap,
                                                    JZUrlConfig.resumeImageUploadUrl);
                            KCTaskExecutor.runTaskOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    putUserResume.logo = responseStr;
                                }
                            });
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads the saved avatar URL through the shared image cache with an empty header map. The
     * request size is the ImageView's current width and height. A null bitmap or a request error
     * both show the default drawable instead.
     */
    private void downLoadAndSetHeaderImage(String
                                                   headerImageUrl) {
        KCImageMgr imageMgr = KCImageMgr
                .getKCImageMgr(
                        this.getApplicationContext(),
                        JZApplication.cachePool);
        Map<String, String> headMap = new
                HashMap<>();
        imageMgr.setHeaders(headMap);
        imageMgr.getKCBitmap(
                headerImageUrl,
                new KCListener.ImageListener<Bitmap>() {
                    @Override
                    public void onDataReturned(String
                                                       url,
                                               Bitmap
                                                       bitmap) {
                        if (bitmap != null) {
                            mHeaderIcon
                                    .setImageBitmap(ImageUtil.getCircleBitmap(bitmap));
                        } else {
                            mHeaderIcon
                                    .setImageDrawable
                                            (
                                                    getResources()
                                                            .getDrawable(
                                                                    R.drawable.main_tab_item_icon4));
                        }
                    }

                    @Override
                    public void onRequestError(String url,
                                               KCError error) {
                        mHeaderIcon.setImageDrawable(
                                        getResources()
                                                .getDrawable(
                                                        R.drawable.main_tab_item_icon4));
                    }

                    @Override
                    public void onPrepare(String url) {
                    }
                },
                mHeaderIcon.getWidth(),
                mHeaderIcon.getHeight());
    }

    /**
     * Copies the fetched resume into the views and the request object, builds the tag catalogue,
     * and then aligns all three pickers. An at_school of 1 checks "student" and any other value
     * checks "not student". A gender of 1 checks "man" and any other value checks "woman".
     */
    private void updateUiFromNet(UserResume response) {
        putUserResume.account = response
                .getAccount();
        putUserResume.certificate_num = response
                .getCertificate_num();

        if (response.getAt_school() == 1) {
            mIsStudent.setChecked(true);
        } else {
            mNotStudent.setChecked(true);
        }
        // An empty or "0" birth date counts as unset and leaves the text view as it is.
        if (!TextUtils.isEmpty(response.getBirth_date())
                && !response.getBirth_date()
                .equalsIgnoreCase("0")) {

            // A date such as "1990-05" is shown as "1990年05月". checkPutResumeData and
            // updateBirthDay reverse this form.
            mBirthdayTextView.setText(response
                    .getBirth_date().replace("-",
                            "年") + "月");
        }
        if (!TextUtils.isEmpty(response
                .getNick_name())) {
            mNickName.setText(response
                    .getNick_name());
        }
        if (response.getGender() == 1) {
            mMan.setChecked(true);
        } else {
            mWoman.setChecked(true);
        }
        if (!TextUtils.isEmpty(response
                .getReal_name())) {
            mRealNameEditText
                    .setText(response
                            .getReal_name());
        }
        if (!TextUtils.isEmpty(response
                .getSchool_name())) {
            mSchoolName.setText(response
                    .getSchool_name());
        }

        if (!TextUtils.isEmpty(response.getMajor())) {
            mMajorEditText
                    .setText(response
                            .getMajor());
        }
        // The enrolment date is an int, and 0 means unset. It is shown without the 年 suffix, for
        // example "2012".
        if (response.getEnrol_date() != 0) {
            mEnrolDateTextView.setText(String
                    .valueOf(response
                            .getEnrol_date()));
        }
        if (response.getTags() != null && response
                .getTags()
                .size() > 0) {
            // resolveTags(true, …) gives the display text, and checkPutResumeData uses
            // resolveTags(false, …) for the request value.
            mTagsTextView
                    .setText(service.resolveTags(true,
                            response.getTags()));
        }

        if (!TextUtils.isEmpty(response
                .getDeclaration())) {
            mDeclaration
                    .setText(response.getDeclaration());
        }

        if (!TextUtils.isEmpty(response.getLogo())) {
            downLoadAndSetHeaderImage(response
                    .getLogo());
        }

        // For each catalogue entry, its name is added to the picker rows in catalogue order. The
        // entry is also added to tagsSelLastList once for each saved tag whose name matches it,
        // ignoring case. Two saved tags with the same name would therefore add that entry twice.
        tagsArray = response.getTags_list();
        ArrayList<String> tagList = new
                ArrayList<>();
        for (int i = 0; i < tagsArray.size(); i++) {
            tagList.add(tagsArray.get(i)
                    .getName());

            List<Tags> tagses =
                    mUserResume.getTags();
            if (tagses == null) {
                continue;
            }
            for (Tags tag : tagses) {
                if (tag.getName()
                        .equalsIgnoreCase(
                                tagsArray.get(i)
                                        .getName
                                                ())) {
                    tagsSelLastList.add(
                            tagsArray.get(i));
                }
            }

        }
        // Rows are given in tagsArray order, so a picker position is also a tagsArray index.
        tagsSelector.putList(tagList);
        // This runs after the catalogue exists, because setTagsToDefault maps saved tags into
        // tagsArray positions.
        setToDefaultPositions();

    }

    /**
     * Moves each picker to the saved value. Does nothing before a resume has loaded.
     */
    public void setToDefaultPositions() {

        if (mUserResume != null) {
            setBirthdayToDefault();
            setEnrolDateToDefault();
            setTagsToDefault(mUserResume.getTags());
        }
    }

    /**
     * Besides the picker position, this restores the birthday text and the last-selected year and
     * month from the server value. The birthday cancel path relies on this when nothing was
     * confirmed. A date without a "-", such as "1990", splits into one part, so the text and the
     * last-selected values are left unchanged.
     */
    public void setBirthdayToDefault() {
        if (mUserResume != null) {
            int defaultYearPosition = 2;
            int defaultMonthPosition = 2;
            // An empty or "0" birth date means it has not been set, so the selector keeps index 2 for
            // both columns. If the saved year or month is outside the generated arrays, indexOf
            // returns -1 and that is passed to the selector unchanged.
            if (!TextUtils.isEmpty(mUserResume.getBirth_date()) && !mUserResume.getBirth_date().equalsIgnoreCase("0")) {

                // For "1990-05" the split gives ["1990", "05"], and the lookups search for "1990年"
                // and "05月".
                String[] birth = mUserResume
                        .getBirth_date().split
                                ("-");
                if (birth.length >= 2) {
                    defaultYearPosition =
                            birthdayYearArray.indexOf(birth[0] + "年");
                    defaultMonthPosition =
                            birthdayMonthArray.indexOf(birth[1] + "月");

                    mBirthdayTextView
                            .setText(mUserResume
                                    .getBirth_date()
                                    .replace("-",
                                            "年") + "月");
                    birthdayLastSelYear =
                            birth[0] + "年";
                    birthdayLastSelMonth =
                            birth[1] + "月";
                }
            }

            // The cast holds because initSelector creates this picker as SINGLE_SELECTOR. Two
            // positions are passed, one for the year column and one for the month column.
            SingleSelector
                    singleSelector = (SingleSelector)
                    birthdaySelector;
            if (singleSelector != null) {
                singleSelector
                        .setDefaultPosition(
                                defaultYearPosition,
                                defaultMonthPosition);
            }
        }
    }

    /**
     * Works like the birthday default for the single year column. With no saved date the index
     * stays 2. For a saved 2012, the lookup is indexOf("2012年"), and a year outside 1971 to 2015
     * gives -1, which is passed on unchanged. The text and enrolDateSelLast are set without the
     * suffix.
     */
    public void setEnrolDateToDefault() {
        if (mUserResume != null) {
            int defaultYearPosition = 2;
            if (mUserResume.getEnrol_date() !=
                    0) {
                int enrol_date =
                        mUserResume.getEnrol_date();
                defaultYearPosition = enrolDateYearArray
                        .indexOf(
                                String.valueOf
                                        (enrol_date) + "年");

                mEnrolDateTextView
                        .setText(String
                                .valueOf(mUserResume
                                        .getEnrol_date()));
                enrolDateSelLast =
                        String.valueOf(mUserResume
                                .getEnrol_date());
            }

            SingleSelector
                    singleSelector = (SingleSelector)
                    enrolDateSelector;
            if (singleSelector != null) {
                singleSelector
                        .setDefaultPosition
                                (
                                        defaultYearPosition);
            }
        }
    }

    /**
     * Checks the picker rows that match the given tags, and always refreshes the tags text. It is
     * called with the server's tags on load and with the current choice when the tags picker is
     * cancelled.
     */
    public void setTagsToDefault(ArrayList<Tags> tags) {
        MultiSelectorManager
                multiSelectorManager = (MultiSelectorManager)
                tagsSelector;
        if (tags != null && tags.size() > 0) {
            int[] defaultPositions = new
                    int[tags.size()];
            // Maps each saved tag to its index in tagsArray by id. Only the matched indexes are
            // passed on, so a saved tag with no match in the catalogue checks no entry.
            int matched = 0;
            // Positions come out in catalogue order, not in the order of tags. For example,
            // catalogue ids [3, 7, 9] and tags ids [9, 3] give positions [0, 2].
            for (int i = 0; i < tagsArray.size();
                 i++) {
                if (tags != null) {
                    for (int j = 0; j < tags
                            .size(); j++) {
                        if (tags.get(j).getId
                                () ==
                                tagsArray.get(i)
                                        .getId()) {
                            defaultPositions[matched++] =
                                    i;
                        }
                    }
                }
            }
            if (multiSelectorManager != null) {
                // Clearing column 0 first drops checks left from earlier picks, so only the
                // positions passed next stay checked.
                multiSelectorManager
                        .clearColumnCheck(0);
                multiSelectorManager
                        .setDefaultPosition(
                                new int[][]{
                                        Arrays.copyOf(defaultPositions, matched)});
            }
        } else {
            // With no tags, the only step is clearing the checks.
            if (multiSelectorManager != null) {
                multiSelectorManager
                        .clearColumnCheck(0);
            }
        }
        updateTags(tags);
    }

    /**
     * Error handler for the save request. It logs the error and toasts the server's message. The
     * activity stays open, so the user can edit and save again.
     */
    private final Response.ErrorListener
            errorListener = new Response
            .ErrorListener() {

        @Override
        public void onErrorResponse(String
                                            requestTag,
                                    VolleyError error) {
            Log.e(TAG, error.toString());
            ServerError serverError = service
                    .getNetErrorMessage
                            (error);
            String errorMsg = serverError
                    .message;
            Toast.makeText(
                    getApplicationContext(),
                    errorMsg, Toast
                            .LENGTH_SHORT)
                    .show();

        }

    };

    /**
     * Validates the form and copies it into putUserResume. At the first failing rule it shows a
     * toast and returns false. The birthday, nickname and real name are required, and the
     * declaration may be at most 200 characters. Fields set before a later failure stay in
     * putUserResume.
     */
    private boolean checkPutResumeData() {
        boolean valid = false;
        if (mIsStudent.isChecked()) {
            putUserResume.at_school = 1;
        } else {
            putUserResume.at_school = 0;
        }

        if (!TextUtils.isEmpty(
                mBirthdayTextView.getText())) {
            // This reverses the display form, so "1990年05月" becomes "1990-05".
            putUserResume.birth_date =
                    mBirthdayTextView
                            .getText().toString
                                    ().replace("年",
                            "-").replace("月", "");
        } else {
            Toast.makeText(
                    getApplicationContext(),
                    "请选择出生年月",
                    Toast.LENGTH_SHORT)
                    .show();
            return valid;
        }

        if (!TextUtils.isEmpty(
                mNickName.getText())) {
            // Every space is removed, not just leading and trailing ones, so "a b" is saved as
            // "ab" and a name made only of spaces is rejected.
            if (TextUtils.isEmpty(
                    mNickName.getText().toString
                            ().replace(" ", ""))) {
                Toast.makeText(
                        getApplicationContext(),
                        "昵称不能为空格", Toast
                                .LENGTH_SHORT)
                        .show();
                return valid;
            } else {
                putUserResume.nick_name =
                        mNickName.getText()
                                .toString()
                                .replace(" ", "");
                // A changed nickname marks the tab fragment for refresh. The success listener sets
                // the same flag on any save.
                if (mUserResume != null
                        && !putUserResume.nick_name
                        .equals(mUserResume
                                .getNick_name())) {
                    Tab4Fragment.shouldUpdate =
                            true;
                }
            }
        } else {
            Toast.makeText(
                    getApplicationContext(),
                    "昵称不能为空", Toast
                            .LENGTH_SHORT)
                    .show();
            return valid;
        }
        // The request writes 2 for "woman", while the load path treats any value other than 1 as
        // woman.
        if (mMan.isChecked()) {
            putUserResume.gender = 1;
        } else {
            putUserResume.gender = 2;
        }
        if (!TextUtils.isEmpty(
                mRealNameEditText.getText()
                        .toString())) {
            putUserResume.real_name =
                    mRealNameEditText.getText()
                            .toString();
        } else {
            Toast.makeText(
                    getApplicationContext(),
                    "请填写真实姓名", Toast
                            .LENGTH_SHORT)
                    .show();
            return valid;
        }

        if (!TextUtils.isEmpty(
                mSchoolName.getText()
                        .toString())) {
            putUserResume.school_name =
                    mSchoolName.getText()
                            .toString();
        }

        if (!TextUtils.isEmpty(
                mMajorEditText.getText().toString
                        ())) {
            putUserResume.major =
                    mMajorEditText.getText()
                            .toString();
        }

        if (!TextUtils.isEmpty(
                mEnrolDateTextView.getText()
                        .toString())) {
            // The text may be "2012" from the server or "2012年" from the picker, and both are sent
            // as "2012".
            putUserResume.enrol_date =
                    mEnrolDateTextView
                            .getText()
                            .toString()
                            .replace("年", "");
        }

        // Tags are sent only when a catalogue was loaded. The value comes from the current choice,
        // not from the tags text view.
        if (tagsArray != null && tagsArray
                .size() >
                0) {
            putUserResume.tags = service
                    .resolveTags(false,
                            tagsSelLastList);
        }

        // An empty declaration passes without setting the field. Length counts Java chars, so
        // exactly 200 is accepted and 201 is rejected.
        if (TextUtils.isEmpty(mDeclaration
                .getText().toString())
                || mDeclaration.getText()
                .toString().length() <= 200) {
            if (!TextUtils.isEmpty(mDeclaration.getText()
                    .toString())) {
                putUserResume.declaration =
                        mDeclaration.getText().
                                toString();
            }
            valid = true;
        } else {
            Toast.makeText(
                    getApplicationContext(),
                    "求职宣言不能超过200字", Toast
                            .LENGTH_SHORT)
                    .show();
        }

        return valid;

    }


    /**
     * Runs after a successful save. It shows a toast and marks the tab fragment for refresh. When
     * the activity was opened with the apply-job action, it dispatches the job-detail URI with
     * "action=apply-job" in the form "<detail>?<key>=<value>". It then closes this screen.
     */
    private final Response.Listener<String>
            updateSuccessListener = new Response
            .
                    Listener<String>() {

        @Override
        public void onResponse(String
                                       requestTag,
                               String response) {
            Toast.makeText(
                    getApplicationContext(),
                    "保存简历成功",
                    Toast.LENGTH_SHORT)
                    .show();
            Tab4Fragment.shouldUpdate = true;
            if(isFromApplyJob()){
                String
                        applyJobUri =
                        String.format("%s?%s=%s",
                                JianzhiUrdUtil.DispJianzhiDetail,
                                JobDetailActivity.URD_KEY_ACTION,JobDetailActivity.URD_VALUE_APPLY_JOB);
                UriDispatcher.dispatcher(
                        applyJobUri);
            }
            finish();
        }
    };

    /**
     * Each picker is built only while its field is null, so repeated calls keep the existing
     * pickers and their checks. The birthday picker has two columns (year, month) and the
     * enrolment picker has one. The tags picker gets its rows later, in updateUiFromNet.
     */
    private void initSelector() {
        if (birthdaySelector == null) {
            birthdayYearArray = service
                    .getYearArray(fromYear,
                            toYear);
            birthdayMonthArray = service
                    .getMonthArray(fromMonth,
                            toMonth);
            birthdaySelector =
                    SelectorCreator
                            .createSelector
                                    (
                                            getApplicationContext(),
                                            SelectorCreator.SINGLE_SELECTOR);
            birthdaySelector.
                    putList(
                            birthdayYearArray,
                            birthdayMonthArray);
            birthdaySelector
                    .setTitleHint(
                            "请选择出生年月");
            birthdaySelector
                    .setOnSelectedListener
                            (
                                    birthdaySelectorChanged);

        }

        if (enrolDateSelector == null) {
            enrolDateYearArray = service
                    .getYearArray
                            (enrolFromYear,
                                    enrolToYear);

            enrolDateSelector =
                    SelectorCreator
                            .createSelector
                                    (
                                            getApplicationContext(),
                                            SelectorCreator.SINGLE_SELECTOR);

            enrolDateSelector
                    .putList
                            (enrolDateYearArray);
            enrolDateSelector
                    .setTitleHint(
                            "选择入学时间");
            enrolDateSelector
                    .setOnSelectedListener
                            (
                                    enrolDateSelectorChanged);

        }

        if (tagsSelector == null) {
            tagsSelector =
                    SelectorCreator
                            .createSelector
                                    (
                                            getApplicationContext(),
                                            SelectorCreator.MULTI_SELECTOR
                                    );
            tagsSelector.setTitleHint("请选择标签");
            tagsSelector
                    .setOnSelectedListener
                            (tagsSelectorChanged);
        }
    }

    /**
     * The birthday picker reports each column separately: column 0 is the year and column 1 is the
     * month. A confirmed value is stored in its last-selected field. The text and request are
     * updated only when both year and month are present.
     */
    private SelectorChanged
            birthdaySelectorChanged =
            new SelectorChanged
                    () {


                @Override
                public void
                onSelectedChanged(
                        SelectState value) {
                    Log.d(TAG,
                            "birthdaySelectorChanged" +
                                    String.valueOf
                                            (value
                                                    .getColumn
                                                            ()));

                }

                @Override
                public void
                onSelectedDone(SelectState
                                       value) {
                    Log.d(TAG,
                            "birthdaySelectorChanged done");

                    switch (value.getColumn
                            ()) {
                        case 0:
                            birthdayLastSelYear =
                                    birthdayYearArray
                                            .get(value
                                                    .getSelectedPosition
                                                            ());
                            break;

                        case 1:
                            birthdayLastSelMonth =
                                    birthdayMonthArray
                                            .get(value.getSelectedPosition
                                                            ());
                            break;
                        default:
                            break;
                    }


                    if (!TextUtils.isEmpty(
                            birthdayLastSelYear)
                            && !TextUtils.isEmpty
                            (
                                    birthdayLastSelMonth)
                            ) {
                        // For example, "1990年" + "05月" becomes the text "1990年05月" and the request
                        // value "1990-05".
                        updateBirthDay(
                                birthdayLastSelYear +
                                        birthdayLastSelMonth);
                    }
                }

                // Cancel re-applies the last confirmed pair. If no pair was ever completed, it
                // falls back to the server's saved birthday.
                @Override
                public void
                onSelectedCancel() {
                    Log.d(TAG,
                            "birthdaySelectorChanged cancel");
                    if (!TextUtils.isEmpty(
                            birthdayLastSelYear)
                            && !TextUtils.isEmpty
                            (
                                    birthdayLastSelMonth)
                            ) {
                        updateBirthDay(
                                birthdayLastSelYear +
                                        birthdayLastSelMonth);
                    } else {
                        setBirthdayToDefault();
                    }

                }
            };

    /**
     * Enrolment picker callbacks. Only column 0 exists, and a confirmed year is applied at once.
     */
    private SelectorChanged
            enrolDateSelectorChanged =
            new SelectorChanged
                    () {

                @Override
                public void
                onSelectedChanged(
                        SelectState value) {
                    Log.d(TAG,
                            "enrolDateSelectorChanged" +
                                    String.valueOf
                                            (value
                                                    .getColumn
                                                            ()));
                }

                @Override
                public void
                onSelectedDone(SelectState
                                       value) {
                    Log.d(TAG,
                            "enrolDateSelectorChanged done");

                    switch (value.getColumn
                            ()) {
                        case 0:
                            enrolDateSelLast =
                                    enrolDateYearArray
                                            .get(value
                                                    .getSelectedPosition
                                                            ());

                            break;
                        default:
                            break;
                    }

                    if (!TextUtils.isEmpty(
                            enrolDateSelLast)) {
                        updateEnrolDate(
                                enrolDateSelLast);
                    }
                }

                // Cancel re-applies the last confirmed year, or else the server default.
                @Override
                public void
                onSelectedCancel() {
                    Log.d(TAG,
                            "enrolDateSelectorChanged cancel");
                    if (!TextUtils.isEmpty(
                            enrolDateSelLast)) {
                        updateEnrolDate(
                                enrolDateSelLast);
                    } else {
                        setEnrolDateToDefault();
                    }

                }
            };
    /**
     * Tags picker callbacks. Each confirmed row toggles one tag in tagsSelLastList.
     */
    private SelectorChanged
            tagsSelectorChanged =
            new SelectorChanged
                    () {

                @Override
                public void
                onSelectedChanged(
                        SelectState value) {
                    Log.d(TAG,
                            "tagsSelectorChanged" +
                                    String.valueOf
                                            (value
                                                    .getColumn
                                                            ()));
                }

                @Override
                public void
                onSelectedDone(SelectState
                                       value) {
                    Log.d(TAG,
                            "tagsSelectorChanged done");

                    // The picker position indexes tagsArray directly, which relies on the rows
                    // having been built from tagsArray in the same order.
                    Tags selectedValue =
                            tagsArray.get(value
                                    .getSelectedPosition
                                            ());

                    // Adding skips duplicates, and removing does nothing for a tag that is not
                    // chosen.
                    if (value.isSelected()) {
                        if (!tagsSelLastList
                                .contains(selectedValue)) {
                            tagsSelLastList.add
                                    (selectedValue);
                        }
                    } else {
                        if (tagsSelLastList
                                .contains(selectedValue)) {
                            tagsSelLastList.remove
                                    (tagsSelLastList
                                            .indexOf
                                                    (selectedValue));
                        }
                    }
                    updateTags(tagsSelLastList);

                }

                // On cancel, the picker checks are re-synced with the current choice. If the
                // choice is empty, they fall back to the tags saved on the server.
                @Override
                public void
                onSelectedCancel() {
                    Log.d(TAG,
                            "tagsSelectorChanged cancel");
                    if (tagsSelLastList.size() >
                            0) {
                        updateTags(tagsSelLastList);
                        setTagsToDefault(tagsSelLastList);
                    } else {
                        updateTags(mUserResume
                                .getTags());
                        setTagsToDefault(mUserResume
                                .getTags());
                    }
                }
            };

    /**
     * Click handler shared by the three picker rows. The keyboard is hidden first, so it does not
     * stay over the pop-up. The school row opens the enrolment-year picker.
     */
    private View.OnClickListener selectorClick
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hide_keyboard_from(
                    getApplicationContext(), v);
            switch (v.getId()) {
                case R.id.mBirthdayLayout:
                    if (birthdaySelector != null) {
                        birthdaySelector
                                .show(
                                        mParent);
                    }
                    break;
                case R.id.mSchoolLayout:
                    if (enrolDateSelector != null) {
                        enrolDateSelector
                                .show(
                                        mParent);
                    }
                    break;
                case R.id.mTagsLayout:
                    if (tagsSelector != null) {
                        tagsSelector.show(
                                mParent);
                    }
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * The resume is sent only when validation passes. The result goes to updateSuccessListener or
     * errorListener.
     */
    private View.OnClickListener saveClick =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkPutResumeData()) {
                        service.putUCenterResume(
                                putUserResume,
                                updateSuccessListener,
                                errorListener);
                    }

                }
            };


    /**
     * Takes the display form and stores the request form. For example, "1990年05月" becomes
     * "1990-05".
     */
    private void updateBirthDay(String
                                        birthday) {
        putUserResume.birth_date =
                birthday.replace("年", "-").
                        replace("月", "");
        if (mBirthdayTextView != null) {
            mBirthdayTextView.setText
                    (birthday);
        }
    }

    /**
     * Strips the suffix, so both "2012年" and "2012" become "2012". The text view shows the value
     * exactly as passed in.
     */
    private void updateEnrolDate(String
                                         enrolDate) {
        try {
            putUserResume.enrol_date =
                    enrolDate.replace("年", "");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (mEnrolDateTextView != null) {
            mEnrolDateTextView.setText
                    (enrolDate);
        }

    }

    /**
     * Refreshes the tags text from the given list in display form.
     */
    private void
    updateTags(ArrayList<Tags> arrayList) {
        if (mTagsTextView != null) {
            mTagsTextView.setText(service
                    .resolveTags(true, arrayList));
        }

    }

    @Override
    protected boolean isHideBackImage() {
        return false;
    }

    /**
     * Back first closes whichever picker is open, checking birthday, then enrolment, then tags,
     * and calls cancel before dismiss. With no picker open, a screen opened for a job application
     * dispatches the job-detail URI instead of calling the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (birthdaySelector != null &&
                birthdaySelector.isShowing()) {
            birthdaySelector.cancel();
            birthdaySelector.dismiss();
        } else if (enrolDateSelector != null &&
                enrolDateSelector.isShowing()) {
            enrolDateSelector.cancel();
            enrolDateSelector.dismiss();
        } else if (tagsSelector != null &&
                tagsSelector.isShowing()) {
            tagsSelector.cancel();
            tagsSelector.dismiss();
        }else if(isFromApplyJob()){
            UriDispatcher.dispatcher(JianzhiUrdUtil
                    .DispJianzhiDetail);
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Retry after a failed load simply runs the fetch again.
     */
    @Override
    protected View.OnClickListener getReTryListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        };
    }

    /**
     * Hides the soft keyboard attached to the window that holds the given view.
     */
    public void hide_keyboard_from(Context
                                           context, View view) {
        InputMethodManager imm =
                (InputMethodManager) context
                        .getSystemService(Context
                                .INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view
                .getWindowToken(),
                InputMethodManager
                        .HIDE_NOT_ALWAYS);
    }

    /**
     * Asks for the soft keyboard on the given view without forcing it.
     */
    public void show_keyboard_from(Context
                                           context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * True only when the launching intent's action extra equals the apply-job value. Comparing
     * from the constant side makes a missing extra or a null intent give false.
     */
    private boolean isFromApplyJob(){
        boolean isFromApplyJob = false;
        Intent intent = getIntent();
        if(intent!=null){
            String action = intent.getStringExtra(JobDetailActivity.URD_KEY_ACTION);
            isFromApplyJob = JobDetailActivity.URD_VALUE_APPLY_JOB.equals(action);
        }
        return isFromApplyJob;
    }
}
