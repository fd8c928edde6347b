/*
 * Loads a web-based part-time job list into a pull-to-refresh WebView and reloads it from a native
 * filter menu bar and from city-change broadcasts. onViewCreated finds the views, picks the page
 * URL and wires the listeners. onActivityCreated queues the page load, fetches the services,
 * registers the receiver, builds four filter menus and seeds optionsJson with the city. Filter
 * choices and city changes rewrite optionsJson and set the static isOptionsRefresh flag, which
 * makes the refresh listener call window.loadData(1) instead of loadData(0). While the tab is
 * hidden, broadcastReceiverChanged holds that refresh back until onHiddenChanged shows the tab.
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
import android.webkit.WebView;

import com.oblalor.framework.net.volley.Response;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.base.BaseFragment;
import com.oblalor.jianzhi.activity.common.CityActivity;
import com.oblalor.jianzhi.adapter.DistrictAdapter;
import com.oblalor.jianzhi.adapter.JobTypeAdapter;
import com.oblalor.jianzhi.adapter.MultiChoiceAdapter;
import com.oblalor.jianzhi.adapter.OrderAdapter;
import com.oblalor.jianzhi.adapter.StreetAdapter;
import com.oblalor.jianzhi.config.H5Config;
import com.oblalor.jianzhi.domain.City;
import com.oblalor.jianzhi.domain.District;
import com.oblalor.jianzhi.domain.Filter;
import com.oblalor.jianzhi.domain.JobType;
import com.oblalor.jianzhi.domain.More;
import com.oblalor.jianzhi.domain.Order;
import com.oblalor.jianzhi.domain.Street;
import com.oblalor.jianzhi.http.ResultState;
import com.oblalor.jianzhi.service.CityService;
import com.oblalor.jianzhi.service.FilterService;
import com.oblalor.jianzhi.utils.DLog;
import com.oblalor.jianzhi.utils.ServiceFactory;
import com.oblalor.jianzhi.widget.DefaultWebView;
import com.oblalor.jianzhi.widget.PullToRefreshWebView;
import com.oblalor.jianzhi.widget.filtermenu.FilterMenuBar;
import com.oblalor.jianzhi.widget.filtermenu.OnFilterMenusSelectedListener;
import com.oblalor.jianzhi.widget.filtermenu.adapter.FilterMenuListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.kercer.kerkee.browser.KCJSBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

/**
 * desc 兼职列表
 */
public class Tab2Fragment extends BaseFragment {

	/** url */
	private String mUrl;

	private CityService mCityService;

	private FilterService mFilterService;

	private FilterMenuBar mFilterMenuBar;

	/**
	 * Query parameters from the latest filter choice; it is cleared and rebuilt on each selection,
	 * so it holds only that choice's keys plus city and location.
	 */
	private Map<String, String> mFilterMenuSelectedValues = new HashMap<String, String>();

	private PullToRefreshWebView mPullToRefreshWebView;
	
	/**
	 * The WebView inside mPullToRefreshWebView; it stays null when the pull-to-refresh view is
	 * absent from the layout.
	 */
	DefaultWebView defaultWebView;
	
	/**
	 * Set in initData and on each city-change broadcast; the filter listener reads it for
	 * citydomain and coordinates.
	 */
	private City mCurrentCity;

	/**下次刷新时是否带筛选参数加载数据*/
	public static boolean isOptionsRefresh = false;
	
	/**
	 * JSON text of the current query options, exposed through getOptionsJson; it is null until the
	 * first setOptionsJson call.
	 */
	private String optionsJson;
	
	/**
	 * broadcastReceiver 特殊标记，当切换城市广播接收到时，带着城市参数和筛选过后的参数
	 * 当broadcastReceiver接收到时，返回这个列表页面 optionsJson
	 */
	private boolean broadcastReceiverChanged = false;
	
	public Tab2Fragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// findView must run before initUrl, because the local-file branch of initUrl reads the
		// WebView's resource root path.
		findView();
		initUrl();
		setListener();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tab2, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	/**
	 * Caches the menu bar, the pull-to-refresh container and the container's inner WebView; the
	 * WebView is only read when the container was found.
	 */
	private void findView() {
		mFilterMenuBar = (FilterMenuBar) root
				.findViewById(R.id.mFilterMenuBar2);
		mPullToRefreshWebView = (PullToRefreshWebView) root
				.findViewById(R.id.mPullToRefreshWebView);
		if (mPullToRefreshWebView != null) {
			defaultWebView = mPullToRefreshWebView
					.getRefreshableView();
		}
	}

	private void setListener() {
		if (mPullToRefreshWebView != null) {
			mPullToRefreshWebView.setOnRefreshListener(onRefreshListener);
		}
		if(defaultWebView!=null){
			defaultWebView.setOnDataDownloadFinished(onDataDownloadFinished);
		}
	}

	private void initUrl() {
		if(H5Config.isH5NativeTest){
			mUrl = H5Config.APP_H5_TEST + H5Config.H5LIST;
		}else{
			mUrl = "file://"
					+ mPullToRefreshWebView.getRefreshableView().getWebPath()
							.getResRootPath() + H5Config.H5LIST;
		}
	}

	private void initData() {
		if (mPullToRefreshWebView != null) {
			// The load is posted to run 200 ms later on the view's UI thread instead of running at
			// once.
			mPullToRefreshWebView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullToRefreshWebView
							.getRefreshableView().loadUrl(mUrl);
				}
			}, 200);
		}

		// ServiceFactory.FILTER_SERVICE and CITY_SERVICE must map to FilterService and CityService,
		// or these casts fail at runtime.
		mFilterService = (FilterService) ServiceFactory
				.getService(ServiceFactory.FILTER_SERVICE);
		mCityService = (CityService) ServiceFactory
				.getService(ServiceFactory.CITY_SERVICE);

		// 注册广播接收切换城市后的信息
		registerCityChange();
		initFilterMenu();
		// The listener is set after initFilterMenu has started its asynchronous requests; the
		// menus themselves arrive later through setFilterMenus.
		mFilterMenuBar.setOnFilterMenusSelectedListener(onFilterMenusSelectedListener);
		// Read whatever options the tab opens with (a jianzhilist link sets its own), so a later
		// filter choice keeps the city.
		mCurrentCity = mCityService.getCurrentCity();
		// optionsJson is reset to the city alone only when no filtered refresh is pending; because
		// the flag is static, it may already be true here, and then optionsJson is left untouched.
		if (!isOptionsRefresh) {
			Map<String, String> jsonMap = new HashMap<String, String>();
			jsonMap.put("citydomain", mCurrentCity.domain);
			// Coordinates are added only when both are nonzero; for example longitude 116.4 with
			// latitude 0 gives just {"citydomain":...}.
			if (Double.compare(mCurrentCity.longitude, 0) != 0
					&& Double.compare(mCurrentCity.latitude, 0) != 0) {
				jsonMap.put("lng", mCurrentCity.longitude + "");
				jsonMap.put("lat", mCurrentCity.latitude + "");
			}
			// A JSONObject built from a String map holds string values, for example
			// {"citydomain":"x","lng":"116.4","lat":"39.9"}.
			setOptionsJson(new JSONObject(jsonMap).toString());
		}
	}// end of initData

	public void registerCityChange() {
		IntentFilter filter = new IntentFilter(CityActivity.COM_GANJI_CITY_CHANGE);
		// The receiver is registered on the parent activity, so onDestroy must unregister it from
		// that same activity.
		mParentActivity.registerReceiver(broadcastReceiver, filter);
	}
	
	/**
	 * 初始化筛选菜单项目
	 */
	public void initFilterMenu() {
		// Shared by both nested callbacks and filled once, with four adapters in a fixed order:
		// job type, district/street, order, multi-choice.
		final List<FilterMenuListAdapter> baseAdapters = new ArrayList<FilterMenuListAdapter>();
		//加载工种数据
		mFilterService.getFilters(new Response.Listener<Filter>() {
			@Override
			public void onResponse(final String url, final Filter filter) {
				//加载区域数据
				final City city = mCityService.getCurrentCity();
				mCityService.getDistricts(city.id, new Response.Listener<List<District>>() {
			    	public void onResponse(final String url, final List<District> districts) {
			    		//加载筛选菜单
						FilterMenuListAdapter filterMenuListAdapter = new FilterMenuListAdapter();
						filterMenuListAdapter.parentAdapter = new JobTypeAdapter(
								mParentActivity, filter.job_type,
								R.drawable.normal, R.drawable.press);

						FilterMenuListAdapter filterMenuListAdapter2 = new FilterMenuListAdapter();
						// filterMenuType is set only on the second and fourth menus; the other two
						// keep the adapter's default type.
						filterMenuListAdapter2.filterMenuType=2;
						DistrictAdapter districtAdapter = new DistrictAdapter(
								mParentActivity, districts, R.drawable.normal,
								R.drawable.press);

						StreetAdapter streetAdapter = new StreetAdapter(
								mParentActivity, filter.streets,
								R.drawable.normal, R.drawable.press);

						// The second menu has two levels: districts in the parent list and streets
						// as its children.
						filterMenuListAdapter2.parentAdapter = districtAdapter;
						filterMenuListAdapter2.childrenAdapter = streetAdapter;

						FilterMenuListAdapter filterMenuListAdapter3 = new FilterMenuListAdapter();
						filterMenuListAdapter3.parentAdapter = new OrderAdapter(
								mParentActivity, filter.order,
								R.drawable.normal, R.drawable.press);
						
						FilterMenuListAdapter filterMenuListAdapter4 = new FilterMenuListAdapter();
						filterMenuListAdapter4.filterMenuType = 3;
						filterMenuListAdapter4.parentAdapter = new MultiChoiceAdapter(
								mParentActivity, filter.more);

						// The district menu sits at index 1 of this list, the same index the
						// city-change receiver passes to updateFilterMenus with the new districts.
						baseAdapters.add(filterMenuListAdapter);
						baseAdapters.add(filterMenuListAdapter2);
						baseAdapters.add(filterMenuListAdapter3);
						baseAdapters.add(filterMenuListAdapter4);

						mFilterMenuBar.setFilterMenus(baseAdapters);
			    	}
			    }, null);
			}}, null);
	}// end of initFilterMenu

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mParentActivity != null) {
			mParentActivity.unregisterReceiver(broadcastReceiver);
		}
		if (mPullToRefreshWebView != null
				&& mPullToRefreshWebView.getRefreshableView() != null) {
			// Child views are removed before the WebView is destroyed.
			mPullToRefreshWebView.getRefreshableView().removeAllViews();
			mPullToRefreshWebView.getRefreshableView().destroy();
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action check repeats the IntentFilter's check; it needs getAction() to be
			// non-null.
			if (intent.getAction().equals(CityActivity.COM_GANJI_CITY_CHANGE)) {
				// 当切换了城市后则需要重新加载该城市的所有区域数据
				mCurrentCity = mCityService.getCurrentCity();
				mCityService.getDistricts(mCurrentCity.id,
						new Response.Listener<List<District>>() {
					
							@Override
							public void onResponse(String url, List<District> datas) {
								// Replaces the district menu's data with the new city's districts.
								mFilterMenuBar.updateFilterMenus(1, datas);
								
								Map<String, String> jsonMap = new HashMap<String, String>();
								jsonMap.put("citydomain", mCurrentCity.domain);
								if (Double.compare(mCurrentCity.longitude, 0) != 0
										&& Double.compare(mCurrentCity.latitude, 0) != 0) {
									jsonMap.put("lng", mCurrentCity.longitude + "");
									jsonMap.put("lat", mCurrentCity.latitude + "");
								}
								// Any selected filters are dropped here: optionsJson is replaced
								// with the city and its coordinates only.
								setOptionsJson(new JSONObject(jsonMap).toString());
								DLog.i(Tab2Fragment.class.getSimpleName(), "broadcastReceiver 城市变更 optionsJson = " + optionsJson);
								// Marks a refresh as owed; onHiddenChanged performs it when the
								// tab is shown, not this callback.
								broadcastReceiverChanged = true;
							}
						}, null);
			}
		}
	};

	/**
	 * 筛选菜单被选项监听
	 */
	private OnFilterMenusSelectedListener onFilterMenusSelectedListener = new OnFilterMenusSelectedListener() {

		@Override
		public void onFilterMenuSelect(Map<Integer, Object> filterMenuSelectedValues) {
			// Rebuilt from scratch on every selection, so a menu that is cleared drops its key.
			mFilterMenuSelectedValues.clear();
			Iterator<Entry<Integer, Object>> entries = filterMenuSelectedValues
					.entrySet().iterator();
			while (entries.hasNext()) {
				Entry<Integer, Object> entry = entries.next();
				Object value = entry.getValue();
				// A null value, meaning no choice in that menu, adds nothing.
				if (value != null) {
					if (value instanceof JobType) {
						JobType jobType = (JobType) value;
						mFilterMenuSelectedValues.put("job_type", jobType.id
								+ "");
					}else if (value instanceof Street) {
						Street street = (Street) value;
						// A street supplies both keys: a street with id 12 and parent_id 3 gives
						// district_id "3" and street_id "12".
						mFilterMenuSelectedValues.put("district_id",
								street.parent_id + "");
						mFilterMenuSelectedValues
								.put("street_id", street.id + "");
					}else if(value instanceof Order) {
						Order order = (Order) value;
						mFilterMenuSelectedValues.put("order", order.id + "");
					}else if(value instanceof Map) {
						// The multi-choice menu yields a map of More entries. Their keys are
						// joined with no separator in the map's iteration order, so keys "a" and
						// "b" give "ab", and an empty map gives "more":"".
						Map<Integer, More> mores = (Map<Integer, More>)value;
						StringBuffer buffer = new StringBuffer();
						for(More more : mores.values()){
							buffer.append(more.key);
						}
						mFilterMenuSelectedValues.put("more", buffer.toString());
					}
				}
			}
			
			// citydomain is added only for a city with a nonzero id.
			if (mCurrentCity != null && mCurrentCity.id != 0) {
				mFilterMenuSelectedValues.put("citydomain", mCurrentCity.domain);
			}
			
			// Here only a nonzero latitude is required before both coordinates are added, unlike
			// the check on both values in initData and in the receiver.
			if (mCurrentCity != null && Double.compare(mCurrentCity.latitude, 0) != 0) {
				mFilterMenuSelectedValues.put("lng", mCurrentCity.longitude + "");
				mFilterMenuSelectedValues.put("lat", mCurrentCity.latitude + "");
			}
			
			setOptionsJson(new JSONObject(mFilterMenuSelectedValues).toString());
			// The flag makes the next onRefresh call loadData(1). A visible fragment refreshes
			// now; otherwise broadcastReceiverChanged puts the refresh off until onHiddenChanged.
			isOptionsRefresh = true;
			if (isVisible()) {
				setRefreshing();
			} else {
				broadcastReceiverChanged = true;
			}
		}
	};// end of onFilterMenusSelectedListener

	/**
	 * 下拉刷新事件监听
	 */
	private PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh(
				PullToRefreshBase refreshView) {
			// Refreshing clears the menu bar's intercept flag, which the retry click sets to true.
			mFilterMenuBar.setIsIntercept(false);
			// A menu bar with no children, for example after the first menu requests failed, gets
			// its menus requested again.
			if (mFilterMenuBar.getChildCount() <= 0) {
				initFilterMenu();
			}
			
			// A pending options refresh tells the page to load with parameters through
			// loadData(1). The flag is cleared at once, so a later manual pull calls loadData(0).
			if (isOptionsRefresh) {
				DLog.i(Tab2Fragment.class.getSimpleName(), "兼职列表取参数加载数据");
				KCJSBridge.callJS(mPullToRefreshWebView.getRefreshableView(), "window.loadData(1)");
				isOptionsRefresh = false;
			} else {
				DLog.i(Tab2Fragment.class.getSimpleName(), "兼职列表不取参数加载数据");
				KCJSBridge.callJS(mPullToRefreshWebView.getRefreshableView(), "window.loadData(0)");
			}
		}
	};// end of onRefreshListener

	/**
	 * 下载完成监听事件
	 */
	private DefaultWebView.OnDataDownloadFinished onDataDownloadFinished = new DefaultWebView.OnDataDownloadFinished() {
		@Override
		public void onDataDownloadFinished(WebView aWebView, String aUrl) {
			mFilterMenuBar.setIsIntercept(false);
			// Once the page reports that its data has arrived, the flag is cleared again and the
			// refresh animation ends.
			isOptionsRefresh = false;
			DLog.i(Tab2Fragment.class.getSimpleName(), "列表数据返回完成");
			mPullToRefreshWebView.onRefreshComplete();
		}
	};//end of onDataDownloadFinished

	@Override
	protected View.OnClickListener getReTryListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Intercept is set to true before reloading; onRefresh and the download-finished
				// callback set it back to false.
				mFilterMenuBar.setIsIntercept(true);
				// Reports a successful load state before the page URL is reloaded and the menus
				// are rebuilt.
				updateLoadState(new ResultState(
						ResultState.LOAD_SUCCESS));
				mPullToRefreshWebView
						.getRefreshableView().loadUrl(mUrl);
				initFilterMenu();
			}
		};
	}

	public void setRefreshing() {
		if (mPullToRefreshWebView != null) {
			mPullToRefreshWebView.setRefreshing();
			// The library's setRefreshing only shows the header; it does not call the refresh listener.
			onRefreshListener.onRefresh(mPullToRefreshWebView);
		}
	}

	public String getOptionsJson() {
		return optionsJson;
	}

	public void setOptionsJson(String optionsJson) {
		DLog.i(Tab2Fragment.class.getSimpleName(), "setOptionsJson optionsJson = " + optionsJson);
		this.optionsJson = optionsJson;
	}


	@Override
	protected boolean isHideBackImage() {
		return true;
	}

	@Override
	protected boolean isHideCity() {
		return true;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only showing the tab with a change pending triggers a refresh; the flag is reset
		// afterwards, so each change causes one refresh.
		if (!hidden && broadcastReceiverChanged) {
			DLog.i(Tab2Fragment.class.getSimpleName(), "onHiddenChanged 城市变更 optionsJson = " + optionsJson);
			isOptionsRefresh = true;
			setRefreshing();
			broadcastReceiverChanged = false;
		}
	}
}
