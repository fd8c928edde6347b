/*
 * Fragment counterpart of BaseActivity: it inflates the shared base layout, binds the title bar
 * and the loading, failed and content containers once the view exists, and switches the loading
 * and failed containers through updateLoadState. The host is cast to BaseActivity in
 * onActivityCreated, and both the back button and updateLoadState go through that reference, so
 * they rely on the callback having run. Subclasses shape the title bar through the is... hooks and
 * may supply a retry listener.
 */
package com.oblalor.jianzhi.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.http.ResultState;
import com.oblalor.jianzhi.widget.TitleBar;

public abstract class BaseFragment extends Fragment {
    protected View root;
    /**
     * Set in onActivityCreated by a cast, so a host that is not a BaseActivity throws
     * ClassCastException there; null before that callback.
     */
    protected BaseActivity mParentActivity;
    protected TitleBar mTitleBar;
    protected RelativeLayout mTitleBarContainer;

    protected LinearLayout mLoadingConainer;
    protected LinearLayout mLoadFailedContainer;

    protected LinearLayout mContentContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isRemoving()) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView now returns the view from onCreateView, so initView runs after inflation each
        // time the view is created.
        root = getView();
        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every subclass gets base_layout unless it overrides this; it is inflated without a
        // parent, leaving attachment to the fragment manager.
        return inflater.inflate(R.layout.base_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mParentActivity = (BaseActivity) getActivity();
    }

    /**
     * initValue view
     */
    private void initView() {
        // Any of these ids may be missing from the layout and then stays null; the checks below
        // allow for that.
        mTitleBarContainer = (RelativeLayout) root.findViewById(R.id.mTitleBarContainer);
        mLoadingConainer = (LinearLayout) root.findViewById(R.id.mLoadingConainer);
        mLoadFailedContainer = (LinearLayout) root.findViewById(R.id.mLoadFailedContainer);
        mContentContainer = (LinearLayout) root.findViewById(R.id.mContentContainer);
        mTitleBar = (TitleBar) root.findViewById(R.id.mTitleBar);
        if (isHideTitle() && (mTitleBar != null)) {
            mTitleBar.setVisibility(View.GONE);
        }

        if (mTitleBar != null) {
            mTitleBar.setBackImageHide(isHideBackImage());
            mTitleBar.setCityHide(isHideCity());
            mTitleBar.setmBackImageButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at click time, by which point onActivityCreated has set
                    // mParentActivity.
                    mParentActivity.onBackPressed();
                }
            });
        }
        // Unlike BaseActivity, hiding the title here also hides its surrounding container.
        if (isHideTitle() && (mTitleBarContainer != null)) {
            mTitleBarContainer.setVisibility(View.GONE);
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

    /**
     * 更新数据时的状态回调
     *
     * @param state
     */
    public void updateLoadState(final ResultState state) {
        if (state == null) {
            return;
        }
        // Needs mParentActivity, so calls must come after onActivityCreated; posting to the UI
        // thread lets background callers report state.
        mParentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((mLoadFailedContainer != null) && (mLoadingConainer != null)) {
                    // Unlike BaseActivity, the content container is never toggled here; only the
                    // loading and failed containers change.
                    switch (state.resultState) {
                        case ResultState.LOADING: {
                            mLoadFailedContainer.setVisibility(View.GONE);
                            mLoadingConainer.setVisibility(View.VISIBLE);
                            break;
                        }
                        case ResultState.LOAD_SUCCESS: {
                            mLoadingConainer.setVisibility(View.GONE);
                            mLoadFailedContainer.setVisibility(View.GONE);
                            break;
                        }
                        case ResultState.LOAD_FAILED: {
                            mLoadingConainer.setVisibility(View.GONE);
                            mLoadFailedContainer.setVisibility(View.VISIBLE);
                            LinearLayout btn = (LinearLayout) mLoadFailedContainer.findViewById(R.id.mLoadFailed);
                            if (mLoadFailedContainer != null) {
                                // These listeners make the failed container consume touches that
                                // land on it directly.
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
                            // With the default null, the retry view gets no listener from this
                            // method.
                            View.OnClickListener listener = getReTryListener();
                            if (listener != null) {
                                btn.setOnClickListener(listener);
                            }
                            break;
                        }
                        case ResultState.LOAD_DEFAULT: { // hide all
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
     * 设置抬頭文字
     *
     * @param content
     */
    public void setTitleText(String content) {
        if ((mTitleBar != null) && (!TextUtils.isEmpty(content))) {
            mTitleBar.setTitle(content);
        }
    }
}
