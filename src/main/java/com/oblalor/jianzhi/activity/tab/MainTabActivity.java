/*
 * Hosts four tabs in a TabHost and shows each tab's fragment in realtabcontent. Tab changes go
 * through showTab, which creates each fragment on first use. The title and load-state calls the
 * activity receives are forwarded to the current fragment. A broadcast receiver marks the message
 * tab's icon when unread messages exist and handles logouts. A version check at start may offer an
 * update dialog.
 */
package com.oblalor.jianzhi.activity.tab;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.oblalor.framework.dowmload.manager.KCDownloadRequest;
import com.oblalor.framework.net.volley.Response;
import com.oblalor.framework.net.volley.VolleyError;
import com.oblalor.jianzhi.JZAppConfig;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.base.BaseActivity;
import com.oblalor.jianzhi.activity.base.BaseFragment;
import com.oblalor.jianzhi.domain.UpdateInfo;
import com.oblalor.jianzhi.http.ResultState;
import com.oblalor.jianzhi.kerkeeapi.KCApiUCenter;
import com.oblalor.jianzhi.rpc.dialog.SimpleDialog;
import com.oblalor.jianzhi.service.impl.AppManagerServiceImpl;
import com.oblalor.jianzhi.utils.Constants;
import com.oblalor.jianzhi.utils.JianzhiUrdUtil;
import com.oblalor.jianzhi.utils.SharedPrefManager;

/**
 * The four main tabs: 0 home, 1 job list, 2 messages, 3 me. Each tab's fragment is added once,
 * then shown or hidden, so every tab keeps its state.
 */
public class MainTabActivity extends BaseActivity {

    /**
     * These three arrays run parallel by tab index. The index as text is also the tab tag and the
     * fragment tag, and index 2 is the message tab.
     */
    private static final Class<?>[] TAB_FRAGMENTS = {Tab1Fragment.class, Tab2Fragment.class,
            Tab3Fragment.class, Tab4Fragment.class};
    private static final String[] TAB_NAMES = {"首页", "兼职", "消息", "我的"};
    private static final int[] TAB_ICONS = {R.drawable.main_tab_item_icon1_selector,
            R.drawable.main_tab_item_icon2_selector, R.drawable.main_tab_item_icon3_selector,
            R.drawable.main_tab_item_icon4_selector};

    public TabHost mTabHost;
    /**
     * showTab fills these slots lazily; a null slot means that tab was never opened.
     */
    private BaseFragment[] mFragments = new BaseFragment[TAB_FRAGMENTS.length];
    private BaseFragment mCurrentFragment;
    private ImageView mMessageTabIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        mTabHost = (TabHost) findViewById(R.id.mTabHost);
        // setup() must run before addTab, because this TabHost is not inside a TabActivity.
        mTabHost.setup();
        // The listener is set before the tabs are added. When the first tab is added, TabHost
        // selects it and so calls showTab(0).
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // The tag is the index as text. For example, tag "3" gives index 3, which is
                // Tab4Fragment.
                showTab(Integer.parseInt(tabId));
            }
        });
        for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
            View indicator = mInflater.inflate(R.layout.main_tab_item, null);
            ImageView icon = (ImageView) indicator.findViewById(R.id.mTabItemIcon);
            icon.setImageResource(TAB_ICONS[i]);
            // Only the message tab's icon is kept, so updateMessageIcon can swap it later.
            if (i == 2) {
                mMessageTabIcon = icon;
            }
            ((TextView) indicator.findViewById(R.id.mTabName)).setText(TAB_NAMES[i]);
            mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(i)).setIndicator(indicator)
                    .setContent(new TabHost.TabContentFactory() {
                        @Override
                        public View createTabContent(String tag) {
                            // Tabs show their fragments in realtabcontent, not here.
                            return new View(MainTabActivity.this);
                        }
                    }));
        }
        // This must come after the loop, since mMessageTabIcon is only set there at i == 2.
        updateMessageIcon();

        // Paired with removeNavJobList in onDestroy.
        JianzhiUrdUtil.initNavJobList(mTabHost, this);
        // Registered here and unregistered in onDestroy. This receiver hears new-message and login
        // broadcasts.
        IntentFilter filter = new IntentFilter(Constants.Action.JIANZHI_INTENT_ACTION_NOTIFICATION_MESSAGE);
        filter.addAction(Constants.Action.JIANZHI_INTENT_ACTION_LOGIN);
        registerReceiver(mReceiver, filter);
        AppManagerServiceImpl.getInstance().checkVersionUpdate(JZAppConfig.versionName,
                new Response.Listener<UpdateInfo>() {
                    @Override
                    public void onResponse(String url, UpdateInfo info) {
                        // Only updateType 1 shows the dialog; any other type, a null info or an
                        // error is ignored.
                        if (info != null && info.getUpdateType() == 1) {
                            showApplicationUpdateDialog(info, MainTabActivity.this);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(String url, VolleyError error) {
                    }
                });
    }

    /**
     * Hides the current tab's fragment and shows (adding it the first time) the fragment of tab
     * index; getCurrentFragment answers it at once.
     */
    private void showTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mCurrentFragment != null) {
            ft.hide(mCurrentFragment);
        }
        // On first use the fragment is added with its index as tag; later calls only show it
        // again. Reselecting the current tab hides and shows the same fragment in one transaction,
        // so it stays visible.
        if (mFragments[index] == null) {
            mFragments[index] = (BaseFragment) Fragment.instantiate(this, TAB_FRAGMENTS[index].getName());
            ft.add(R.id.realtabcontent, mFragments[index], String.valueOf(index));
        } else {
            ft.show(mFragments[index]);
        }
        // commit() runs later on the main thread, but mCurrentFragment changes now.
        ft.commit();
        mCurrentFragment = mFragments[index];
    }

    public BaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public void setTitleText(String content) {
        // Before any tab is shown the title is dropped.
        if (mCurrentFragment != null) {
            mCurrentFragment.setTitleText(content);
        }
    }

    @Override
    public void updateLoadState(ResultState state) {
        if (mCurrentFragment != null) {
            mCurrentFragment.updateLoadState(state);
        }
    }

    private void updateMessageIcon() {
        // With 0 unread the tab's normal icon returns; with 3 unread it shows the has-message
        // icon.
        mMessageTabIcon.setImageResource(SharedPrefManager.getInstance().getNotReadCount() > 0
                ? R.drawable.main_tab_item_has_message_icon_selector : TAB_ICONS[2]);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The new-message action only refreshes the icon. Any other action, such as login,
            // acts only when its logout extra is true.
            if (Constants.Action.JIANZHI_INTENT_ACTION_NOTIFICATION_MESSAGE.equals(action)) {
                updateMessageIcon();
            } else if (intent.getBooleanExtra("logout", false)) {
                // A logout from a web page: the me tab goes back to the login page.
                KCApiUCenter.service.logOut();
                // The me tab's fragment exists only if that tab was ever opened.
                if (mFragments[3] != null) {
                    ((Tab4Fragment) mFragments[3]).logIn();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration and nav setup made in onCreate.
        unregisterReceiver(mReceiver);
        JianzhiUrdUtil.removeNavJobList();
    }

    /**
     * Offers the new version; OK downloads its package and starts its install.
     */
    public static void showApplicationUpdateDialog(final UpdateInfo updateInfo, final Activity activity) {
        // The method is static and takes the activity, so other screens can show it. The download
        // uses the application context, so it does not hold on to the activity.
        new SimpleDialog.Builder(activity).setType(SimpleDialog.CONFIRM)
                .setTitle("发现新版本 " + updateInfo.getNewVersion())
                .setMessage(updateInfo.getDescription())
                .setPositiveButtonListener("立即更新", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new KCDownloadRequest(activity.getApplicationContext(), updateInfo.getUpdateUrl()).startDownload();
                    }
                }).create().show();
    }
}
