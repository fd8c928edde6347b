/*
 * Shows a message-category list with one "job notice" entry, whose count is SharedPrefManager's
 * unread count; tapping any row opens NotificationMsgListActivity. The list is rebuilt on every
 * onResume and whenever the notification-message broadcast arrives. That receiver is registered on
 * the parent activity in onActivityCreated and unregistered in onDestroy. A debug board of three
 * buttons, opening the city, share-debug and location screens, is hidden when JZAppConfig.appState
 * is "online" and shown otherwise.
 */
package com.oblalor.jianzhi.activity.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.oblalor.jianzhi.JZAppConfig;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.base.BaseFragment;
import com.oblalor.jianzhi.activity.common.CityActivity;
import com.oblalor.jianzhi.activity.common.NotificationMsgListActivity;
import com.oblalor.jianzhi.adapter.NotificationMsgCategoryAdapter;
import com.oblalor.jianzhi.domain.NotificationMsgCategory;
import com.oblalor.jianzhi.map.LocationActivity;
import com.oblalor.jianzhi.share.ui.ShareDebugActivity;
import com.oblalor.jianzhi.utils.ActivityUtils;
import com.oblalor.jianzhi.utils.Constants;
import com.oblalor.jianzhi.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

/**
 * desc 消息的页面fragment .
 */
public class Tab3Fragment extends BaseFragment {

	private ListView mMessageList;

	private List<NotificationMsgCategory> notificationMsgTypes;

	private NotificationMsgCategoryAdapter notificationMsgTypeAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tab3, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mMessageList = (ListView) root.findViewById(R.id.mMessageList);
		// Every row opens the same activity; position and id are ignored.
		mMessageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ActivityUtils.startActivity(mParentActivity,
						NotificationMsgListActivity.class);
			}
		});
		// initDebugBoard looks up views in the inflated layout, so it runs only once that layout
		// exists.
		initDebugBoard();
	}

	@Override
	protected boolean isHideTitle() {
		// Returning false keeps the title bar, whose text is set in onActivityCreated.
		return false;
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		registerReceiver();
		// The title is set only when the base fragment provides a title bar.
		if (mTitleBar != null) {
			mTitleBar.setTitle(getString(R.string.titlebar_message_title));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding on resume keeps the unread count current after the user returns to this
		// screen.
		updateNotificationMsgType();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters from the same activity that registerReceiver used.
		if (mParentActivity != null) {
			mParentActivity.unregisterReceiver(mNotificationReceiver);
		}
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(
				Constants.Action.JIANZHI_INTENT_ACTION_NOTIFICATION_MESSAGE);
		mParentActivity.registerReceiver(mNotificationReceiver, filter);
	}

	private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A receiver registered this way gets onReceive on the main thread, so it can update
			// the list directly.
			updateNotificationMsgType();
		}
	};

	private void updateNotificationMsgType() {
		// Each call replaces both the list and the adapter with new ones holding a single entry.
		notificationMsgTypes = new ArrayList<NotificationMsgCategory>();
		// 职位通知
		NotificationMsgCategory notificationMsgType = new NotificationMsgCategory();
		notificationMsgType.iconId = R.drawable.job_notice;
		notificationMsgType.categoryName = "职位通知";
		// The count is read from shared preferences at the moment of the call.
		notificationMsgType.msgCount = SharedPrefManager
				.getInstance().getNotReadCount();
		notificationMsgTypes.add(notificationMsgType);

		notificationMsgTypeAdapter = new NotificationMsgCategoryAdapter(
				mParentActivity, notificationMsgTypes);
		mMessageList.setAdapter(notificationMsgTypeAdapter);
	}

	@Override
	protected boolean isHideBackImage() {
		return true;
	}

	@Override
	protected boolean isHideCity() {
		return true;
	}
	
	private void initDebugBoard() {
		View mDebugBoard = root.findViewById(R.id.mDebugBoard);
		// The comparison ignores case; any appState other than "online" shows the board.
		if (JZAppConfig.appState.equalsIgnoreCase("online")) {
			mDebugBoard.setVisibility(View.GONE);
		} else {
			mDebugBoard.setVisibility(View.VISIBLE);
		}
		
		Button mDevEnvSetting = (Button) root.findViewById(R.id.mDevEnvSetting);
		Button mShareSetting = (Button) root.findViewById(R.id.mShareSetting);
		Button mLocationSetting = (Button) root.findViewById(R.id.mLocationSetting);
		// mDevEnvSetting opens CityActivity; each of the three buttons starts its activity through
		// ActivityUtils from the parent activity.
		mDevEnvSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.startActivity(mParentActivity, CityActivity.class);
			}
		});
		mShareSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.startActivity(mParentActivity, ShareDebugActivity.class);
			}
		});
		mLocationSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.startActivity(mParentActivity, LocationActivity.class);
			}
		});
	}
}
