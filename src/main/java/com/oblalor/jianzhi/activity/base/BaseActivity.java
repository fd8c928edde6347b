/*
 * Base class for the app's screens, supplying shared behaviour. Intent extras choose transition
 * animations on open and on back; analytics page tracking and a share broadcast receiver follow
 * the resume/pause cycle. A standard layout has a title bar plus loading, failed and content
 * containers. Subclasses set their layout, call initView to bind those views, override the is...
 * hooks to shape the title bar, and report progress through updateLoadState, which switches the
 * visible container; getReTryListener wires the retry button shown on failure.
 */
package com.oblalor.jianzhi.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.domain.ShareContent;
import com.oblalor.jianzhi.http.ResultState;
import com.oblalor.jianzhi.share.ShareDialogManager;
import com.oblalor.jianzhi.share.widget.CustomShareBoard;
import com.oblalor.jianzhi.utils.Constants;
import com.oblalor.jianzhi.widget.TitleBar;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Each extra holds an anim resource id; an open-in of -1 turns off both the open transition
     * and the derived close one, while a missing close-out is derived from the open-in.
     */
    public static final String EXTRA_OPEN_ANIM_IN = "extra_open_anim_in";
    public static final String EXTRA_OPEN_ANIM_OUT = "extra_open_anim_out";
    public static final String EXTRA_CLOSE_ANIM_IN = "extra_close_anim_in";
    public static final String EXTRA_CLOSE_ANIM_OUT = "extra_close_anim_out";

    /**
     * Used when the intent has no open-in extra, both on open and when deriving the close
     * animation; a subclass must change it before super.onCreate for opening to use it.
     */
    protected int mDefaultOpenAnimationIn = R.anim.activity_slide_in_right;

    protected TitleBar mTitleBar;

    protected LinearLayout mLoadingConainer;
    protected LinearLayout mLoadFailedContainer;

    /**
     * May be absent from a layout; every use below checks it for null.
     */
    protected LinearLayout mContentContainer;

    protected LayoutInflater mInflater;

    /**
     * A page's share request (jianzhi.intent.action.SHARE): the board opens over the screen in front.
     */
    private final BroadcastReceiver mShareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new ShareDialogManager(BaseActivity.this).showShare(
                    (ShareContent) intent.getSerializableExtra(ShareContent.SHARE_CONTENT));
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // umeng统计
        MobclickAgent.onPageStart(getPackageName());
        MobclickAgent.onResume(this);
        // Registered on each resume and unregistered in onPause, keeping the pair balanced;
        // unregistering a receiver that isn't registered throws, so the two calls must stay
        // together.
        registerReceiver(mShareReceiver, new IntentFilter(Constants.Action.JIANZHI_INTENT_ACTION_SHARE));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPackageName());
        MobclickAgent.onPause(this);
        unregisterReceiver(mShareReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(this);
        setActivityAnimation();
    }

    /**
     * set activity animation
     */
    private void setActivityAnimation() {
        // E.g. with no extras this screen slides in from the right while the previous screen uses
        // activity_no_anim; an extra of -1 keeps the system transition.
        int openAnimIn = getIntent().getIntExtra(EXTRA_OPEN_ANIM_IN, mDefaultOpenAnimationIn);
        if (openAnimIn != -1) {
            int openAnimOut = getIntent().getIntExtra(EXTRA_OPEN_ANIM_OUT, R.anim.activity_no_anim);
            overridePendingTransition(openAnimIn, openAnimOut);
        }
    }

    /**
     * initValue view
     */
    protected void initView() {
        // Nothing in this class calls initView, so a subclass calls it after setContentView; any
        // of these ids may be missing from the layout and then stays null.
        mTitleBar = (TitleBar) findViewById(R.id.mTitleBar);
        mLoadingConainer = (LinearLayout) findViewById(R.id.mLoadingConainer);
        mLoadFailedContainer = (LinearLayout) findViewById(R.id.mLoadFailedContainer);
        mContentContainer = (LinearLayout) findViewById(R.id.mContentContainer);

        // Hiding the title bar still applies the back and city settings below, since both blocks
        // run.
        if (isHideTitle() && (mTitleBar != null)) {
            mTitleBar.setVisibility(View.GONE);
        }

        if (mTitleBar != null) {
            mTitleBar.setBackImageHide(isHideBackImage());
            mTitleBar.setCityHide(isHideCity());
            mTitleBar.setmBackImageButtonClick(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * 是否隐藏头部，子类需要时重写，默认显示
     *
     * @return
     */
    protected boolean isHideTitle() {
        return false;
    }

    /**
     * 是否隐藏返回键，子类需要时重写，默认显示
     *
     * @return
     */
    protected boolean isHideBackImage() {
        return false;
    }

    /**
     * 是否隐藏城市，默认隐藏
     * 有用请重写
     *
     * @return
     */
    protected boolean isHideCity() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has finished the activity, because
        // overridePendingTransition only affects the transition just started.
        configCloseAnimation();
    }

    /**
     * config close animation
     */
    private void configCloseAnimation() {
        int closeAnimOut = getIntent().getIntExtra(EXTRA_CLOSE_ANIM_OUT, -1);
        if (closeAnimOut == -1) { // 这里要根据openAnim来确定要使用的closeAnim
            // Falls back to the default open animation, as setActivityAnimation does, so a screen
            // opened without extras closes with slide_out_right.
            int openAnimIn = getIntent().getIntExtra(EXTRA_OPEN_ANIM_IN, mDefaultOpenAnimationIn);
            if (openAnimIn != -1) {
                if (openAnimIn == R.anim.activity_push_up_in) {
                    closeAnimOut = R.anim.activity_push_down_out;
                } else if (openAnimIn == R.anim.activity_scale_in) {
                    closeAnimOut = R.anim.activity_scale_out;
                } else if (openAnimIn == R.anim.activity_slide_in_right) {
                    closeAnimOut = R.anim.activity_slide_out_right;
                }
            }
        }

        // An open animation with no matching close, or an open-in of -1, leaves closeAnimOut at
        // -1, and the system transition is used.
        if (closeAnimOut != -1) {
            int closeAnimIn = getIntent().getIntExtra(EXTRA_CLOSE_ANIM_IN, R.anim.activity_no_anim);
            overridePendingTransition(closeAnimIn, closeAnimOut);
        }
    }

    /**
     * Toast 提示
     *
     * @param content
     */
    public void toast(String content) {
        toast(content, Toast.LENGTH_SHORT);
    }

    /**
     * toast
     *
     * @param content
     * @param dur     duration, value can be Toast.LENGTH_SHORT(0) or Toast.LENGTH_LONG(1)
     */
    public void toast(String content, int dur) {
        if (!TextUtils.isEmpty(content)) {
            // Clamps dur into 0..1, e.g. 5 becomes LENGTH_LONG and -2 becomes LENGTH_SHORT; null
            // or empty content shows nothing.
            if (dur < Toast.LENGTH_SHORT) {
                dur = Toast.LENGTH_SHORT;
            }
            dur = dur > Toast.LENGTH_LONG ? Toast.LENGTH_LONG : dur;
            Toast.makeText(this, content, dur).show();
        }
    }

    /**
     * 设置抬頭文字
     *
     * @param content
     */
    public void setTitleText(String content) {
        if ((mTitleBar != null) && (!TextUtils.isEmpty(content))) {
            mTitleBar.setTitle(content);
        }
    }

    /**
     * 更新数据时的状态回调
     *
     * @param state
     */
    public void updateLoadState(final ResultState state) {
        if (state == null) {
            return;
        }
        // Posted to the UI thread so callers may report state from background threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without both containers nothing changes, whatever the state; a resultState
                // outside the four cases is ignored as well.
                if ((mLoadFailedContainer != null) && (mLoadingConainer != null)) {
                    switch (state.resultState) {
                        case ResultState.LOADING: {
                            if (mContentContainer != null) {
                                mContentContainer.setVisibility(View.GONE);
                            }
                            mLoadFailedContainer.setVisibility(View.GONE);
                            mLoadingConainer.setVisibility(View.VISIBLE);
                            break;
                        }
                        case ResultState.LOAD_SUCCESS: {
                            mLoadingConainer.setVisibility(View.GONE);
                            mLoadFailedContainer.setVisibility(View.GONE);
                            if (mContentContainer != null) {
                                mContentContainer.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                        case ResultState.LOAD_FAILED: {
                            if (mContentContainer != null) {
                                mContentContainer.setVisibility(View.GONE);
                            }
                            mLoadingConainer.setVisibility(View.GONE);
                            mLoadFailedContainer.setVisibility(View.VISIBLE);
                            LinearLayout btn = (LinearLayout) mLoadFailedContainer.findViewById(R.id.mLoadFailed);
                            if (mLoadFailedContainer != null) {
                                // The empty click listener and the always-true touch listener make
                                // the failed container consume touches that land on it directly.
                                mLoadFailedContainer.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                    }
                                });

                                mLoadFailedContainer.setOnTouchListener(new View.OnTouchListener() {

                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        return true;
                                    }
                                });
                            }
                            // Asked again on each failure; with the default null, the retry view
                            // gets no listener from here.
                            View.OnClickListener listener = getReTryListener();
                            if (listener != null) {
                                btn.setOnClickListener(listener);
                            }
                            break;
                        }
                        case ResultState.LOAD_DEFAULT: { // hide all
                            if (mContentContainer != null) {
                                mContentContainer.setVisibility(View.GONE);
                            }
                            mLoadingConainer.setVisibility(View.GONE);
                            mLoadFailedContainer.setVisibility(View.GONE);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * 重新尝试的按钮事件,交给子类实现
     *
     * @return
     */
    protected View.OnClickListener getReTryListener() {
        return null;
    }

    /**
     * umeng 分享
     */
    public void showShare(String image, String text, String url, String title) {
        // Builds a new board on each call and anchors it to the bottom of the window's decor view;
        // unlike mShareReceiver, this takes the content as four strings.
        CustomShareBoard shareBoard = new CustomShareBoard(BaseActivity.this);
        shareBoard.setShareContent(image, text, url, title);
        shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
