/*
 * Lists job notifications for the logged-in user, fetched through MessageService into a
 * pull-to-refresh list. A stored user id that is not empty counts as logged in; otherwise the
 * logout container is shown instead of the content. Each fetch that returns messages also asks the
 * server to mark all of them read and, on success, clears the local unread count. Retry and
 * pull-down both refetch through getMessages.
 */
package com.oblalor.jianzhi.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalor.framework.net.volley.Response;
import com.oblalor.framework.net.volley.VolleyError;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.base.BaseActivity;
import com.oblalor.jianzhi.adapter.NotificationMsgAdapter;
import com.oblalor.jianzhi.domain.NotificationMsg;
import com.oblalor.jianzhi.domain.Page;
import com.oblalor.jianzhi.domain.ResponseResult;
import com.oblalor.jianzhi.http.ResultState;
import com.oblalor.jianzhi.service.MessageService;
import com.oblalor.jianzhi.utils.ServiceFactory;
import com.oblalor.jianzhi.utils.SharedPrefManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 功能 : 职位通知界面
 * <p/>
 */
public class NotificationMsgListActivity extends BaseActivity {

    private PullToRefreshListView mNotificationMsgListContainer;
    private ListView mNotificationMsgList;
    private LinearLayout mLogoutContainer;
    private LinearLayout mContentContainer;

    private SharedPrefManager mSharedPrefManager;
    private MessageService mMessageService;
    private NotificationMsgAdapter notificationMsgAdapter;
    private Page<NotificationMsg> page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_msg_list);
        initView();
        mSharedPrefManager = SharedPrefManager.getInstance();
        // The local unread count is cleared as soon as the screen opens, before any fetch, and
        // again after the server confirms the messages are read.
        mSharedPrefManager.clearNotReadCount();
        mMessageService = (MessageService) ServiceFactory.getService(ServiceFactory.MESSAGE_SERVICE);
        // An empty user id means no one is logged in: no request is made and only the logout
        // container is visible.
        if (!"".equals(mSharedPrefManager.getUserId())) {
            getMessages();
        } else {
            mLogoutContainer.setVisibility(View.VISIBLE);
            mContentContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("职位通知");

        mLogoutContainer = (LinearLayout) findViewById(R.id.mLogoutContainer);
        mContentContainer = (LinearLayout) findViewById(R.id.mContentContainer);
        mNotificationMsgListContainer = (PullToRefreshListView) findViewById(R.id.mNotificationMsgList);
        // Pull-down refetches the messages; pull-up does nothing, so no further pages load.
        mNotificationMsgListContainer
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        getMessages();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                    }
                });
        // The inner ListView of the pull-to-refresh container.
        mNotificationMsgList = mNotificationMsgListContainer.getRefreshableView();
    }

    @Override
    protected View.OnClickListener getReTryListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMessages();
            }
        };
    }

    @Override
    protected boolean isHideTitle() {
        return false;
    }

    private void getMessages() {
        // The user id is read again on every call rather than kept from onCreate, and the same
        // value is passed to the mark-read request below.
        final String userId = SharedPrefManager.getInstance().getUserId();
        mMessageService.getMessages(userId,
                new Response.Listener<Page<NotificationMsg>>() {
                    @Override
                    public void onResponse(String url, Page<NotificationMsg> notificationMsgPage) {
                        // The refresh indicator is stopped first, so it ends whatever the response
                        // holds.
                        mNotificationMsgListContainer.onRefreshComplete();
                        if (notificationMsgPage != null) {
                            updateLoadState(new ResultState(ResultState.LOAD_SUCCESS));
                            // A new adapter is built for every response and replaces the old one,
                            // so a refresh shows only the newly fetched page.
                            notificationMsgAdapter = new NotificationMsgAdapter(NotificationMsgListActivity.this, notificationMsgPage.data);
                            mNotificationMsgListContainer.setAdapter(notificationMsgAdapter);
                            final List<NotificationMsg> msgList = notificationMsgPage.data;
                            // A null or empty message list reuses the logout container with its
                            // tip set to "暂无数据" and hides the content.
                            if (null == msgList || msgList.size() == 0) {
                                mLogoutContainer.setVisibility(View.VISIBLE);
                                ((TextView) mLogoutContainer.findViewById(R.id.mLogoutTips)).setText("暂无数据");
                                mContentContainer.setVisibility(View.GONE);
                            }else {
                                // The server is asked to mark all messages read only when at least
                                // one came back; its error callback does nothing, so after a
                                // failure the local count stays as it is.
                                mMessageService.setAllMessagesReaded(userId,
                                        new Response.Listener<ResponseResult>() {
                                            @Override
                                            public void onResponse(String url, ResponseResult responseResult) {
                                                // error_type 0 is taken as success; any other value
                                                // leaves the local unread count untouched.
                                                if (responseResult.error_type == 0) {
                                                    //更新统计当前未读数据的值
                                                    SharedPrefManager.getInstance().clearNotReadCount();
                                                }

                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(String url, VolleyError volleyError) {
                                            }
                                        });
                            }


                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(String s, VolleyError volleyError) {
                        // Failure shows the error state and ends the pull to refresh.
                        mNotificationMsgListContainer.onRefreshComplete();
                        updateLoadState(new ResultState(ResultState.LOAD_FAILED));
                    }
                }
        );

    }


}
