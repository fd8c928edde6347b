/*
 * Shows the home list of main-index data for one city domain in a pull-to-refresh list, and works
 * out which city to use. On start it reads the current city from CityService: with a city id it
 * loads at once, otherwise it waits for the location lookup, with a delayed handler message as a
 * fallback load. A location fix is turned into a city through CityService; if either the fix or
 * the lookup fails and no city is set, CityActivity opens, and its result comes back through
 * onActivityResult into reloadData. initData and userRefresh share cityDomain and mCurrentCity,
 * and on network errors both fall back to data cached under "mainIndex".
 */
package com.oblalor.jianzhi.activity.tab;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.oblalor.framework.net.volley.Response;
import com.oblalor.framework.net.volley.VolleyError;
import com.oblalor.framework.uridispatcher.UriDispatcher;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.base.BaseFragment;
import com.oblalor.jianzhi.activity.common.CityActivity;
import com.oblalor.jianzhi.adapter.MainIndexAdapter;
import com.oblalor.jianzhi.domain.City;
import com.oblalor.jianzhi.domain.MainIndexData;
import com.oblalor.jianzhi.http.ResultState;
import com.oblalor.jianzhi.map.JZLocationListener;
import com.oblalor.jianzhi.map.JZLocationManager;
import com.oblalor.jianzhi.map.LocationInfo;
import com.oblalor.jianzhi.service.CityService;
import com.oblalor.jianzhi.service.MainIndexService;
import com.oblalor.jianzhi.service.UCenterService;
import com.oblalor.jianzhi.utils.CacheUtil;
import com.oblalor.jianzhi.utils.DLog;
import com.oblalor.jianzhi.utils.JianzhiUrdUtil;
import com.oblalor.jianzhi.utils.ServiceFactory;
import com.oblalor.jianzhi.widget.main.MainIndexListView;
import com.oblalor.jianzhi.widget.main.MainIndexPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class Tab1Fragment extends BaseFragment {

    /**
     * Looked up from the parent activity in findView; initFooter and setListener skip their work
     * when it is null.
     */
    MainIndexPullToRefreshListView indexList;
    MainIndexAdapter mainIndexAdapter;

    LayoutInflater mInflater;

    MainIndexService mainIndexService = (MainIndexService) ServiceFactory.getService(ServiceFactory.MAIN_INDEX_SERVICE);
    /**
     * Default domain, used when the fallback message fires before any city is known; every load
     * sends whatever value it holds at that moment.
     */
    String cityDomain = "bj";
    /**
     * Used in this class only to turn a VolleyError into the message shown in a toast.
     */
    UCenterService service = (UCenterService) ServiceFactory.getService(ServiceFactory.UCENTER_SERVICE);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        return inflater.inflate(R.layout.fragment_tab1, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findView must run before initFooter and setListener, since both do nothing while
        // indexList is still null.
        findView();
        initFooter();
        setListener();
        // mCityService is assigned here, before any load or handler message can read it, so
        // initData and userRefresh rely on this step having run.
        mCityService = (CityService) ServiceFactory.getService(ServiceFactory.CITY_SERVICE);
        mCurrentCity = mCityService.getCurrentCity();
        // The loading state is set before either path below starts a request.
        updateLoadState(new ResultState(ResultState.LOADING));
        if (mCurrentCity.id != 0) {
            cityDomain = mCurrentCity.domain;
            initData();
        } else {
            // No city chosen yet: load with the default domain if location does not answer in time
            mHandler.sendEmptyMessageDelayed(UPDATE_DATA, 6000);
        }
        // The location listener is registered against this fragment, and onPause unregisters it
        // with the same key.
        mJzLocationManager = JZLocationManager.getInstance();
        mJzLocationManager.start(this, new JZLocationListener() {

            @Override
            public void onSuccess(final LocationInfo info) {
                // For example, latitude 39.9 and longitude 116.4 give "39.9,116.4" for the city
                // lookup.
                String latlng = info.latitude + "," + info.longitude;
                mCityService.getLocationCity(latlng, new Response.Listener<City>() {
                    @Override
                    public void onResponse(String source, City response) {
                        response.latitude = info.latitude;
                        response.longitude = info.longitude;
                        // Only a city-less session switches to the located city; a city already
                        // chosen by the user is kept, but the located city is still stored below.
                        // The switch cancels the 6-second fallback load so the list is not loaded
                        // twice; a located city without an id leaves the fallback to load.
                        if (mCurrentCity.id == 0 && mCurrentCity.id != response.id) {
                            mHandler.removeMessages(UPDATE_DATA);
                            cityDomain = response.domain;
                            setCity(response.name);
                            initData();
                        }
                        // The located city, with the fix coordinates copied in above, is stored on
                        // every success, whether or not the list switched to it.
                        mCityService.updateLocationCity(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(String source, VolleyError error) {
                        // The fallback load is cancelled on failure; with no city set the user
                        // must pick one in CityActivity, and the picked city then loads through
                        // onActivityResult.
                        mHandler.removeMessages(UPDATE_DATA);
                        if (mCurrentCity.id == 0) {
                            Intent intent = new Intent(mParentActivity, CityActivity.class);
                            intent.putExtra(CityActivity.IS_FROM_LAUNCH, true);
                            startActivityForResult(intent, CityActivity.REQUEST_CODE_SELECT_CITY);
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                // Same handling as a failed city lookup: cancel the fallback, then ask for a city
                // only if none is set.
                mHandler.removeMessages(UPDATE_DATA);
                if (mCurrentCity.id == 0) {
                    Intent intent = new Intent(mParentActivity, CityActivity.class);
                    intent.putExtra(CityActivity.IS_FROM_LAUNCH, true);
                    startActivityForResult(intent, CityActivity.REQUEST_CODE_SELECT_CITY);
                }
            }
        });

        mTitleBar.setCityViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // IS_FROM_LAUNCH is false here, unlike the two location-failure paths; all three
                // use the same request code, so every pick ends in onActivityResult.
                Intent intent = new Intent(mParentActivity, CityActivity.class);
                intent.putExtra(CityActivity.IS_FROM_LAUNCH, false);
                startActivityForResult(intent, CityActivity.REQUEST_CODE_SELECT_CITY);

            }
        });

        // With no city yet, the title stays unset until setCity is called from the location or
        // picker paths.
        if (mCurrentCity != null && mCurrentCity.id != 0) {
            mTitleBar.setCity(mCurrentCity.name);
        }
    }

    private CityService mCityService;
    private JZLocationManager mJzLocationManager;
    private City mCurrentCity;
    /**
     * The only message code the handler reacts to; it marks the delayed fallback load.
     */
    private final int UPDATE_DATA = 1;

    /**
     * A no-argument Handler binds to the Looper of the thread creating the fragment, so initData
     * runs there. If a city has been set by the time the message fires, its domain replaces the
     * default before loading.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_DATA:
                    if (mCurrentCity.id != 0) {
                        cityDomain = mCurrentCity.domain;
                    }
                    initData();
                    break;
            }
        }
    };

    /**
     * The footer is added once per onActivityCreated; tapping it opens the job list URI with
     * order=0 through UriDispatcher.
     */
    private void initFooter() {
        if (indexList != null) {
            View barView = mInflater.inflate(R.layout.mainindex_footer, null);
            indexList.getRefreshableView().addFooterView(barView);
            barView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UriDispatcher.dispatcher(JianzhiUrdUtil.DispJianzhiList + "?order=0");
                }
            });
        }
    }

    private void findView() {
        // Searched in the parent activity's view tree rather than in the view returned by
        // onCreateView.
        indexList = (MainIndexPullToRefreshListView)
                mParentActivity.findViewById(R.id.indexList);
    }

    private void setListener() {
        if (indexList != null) {
            // Scrolling stays enabled during a refresh, and a pull always goes through
            // userRefresh.
            indexList.setScrollingWhileRefreshingEnabled(true);
            indexList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MainIndexListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<MainIndexListView> refreshView) {
                    userRefresh();
                }
            });
        }
    }


    /**
     * initData keeps whatever cityDomain callers set and only re-reads mCurrentCity for
     * coordinates. A coordinate of 0.0 is sent as an empty string: latitude 0.0 becomes "0.0" and
     * then "", while 39.9 is sent as "39.9".
     */
    private void initData() {
        DLog.d("Tab1Fragment", cityDomain);
        updateLoadState(new ResultState(ResultState.LOADING));
        mCurrentCity = mCityService.getCurrentCity();
        String lat = String.valueOf(mCurrentCity.latitude);
        String lon = String.valueOf(mCurrentCity.longitude);
        mainIndexService.getMainIndexData(cityDomain,
                lat.equals("0.0") ? "" : lat,
                lon.equals("0.0") ? "" : lon,
                new Response.Listener<MainIndexData>() {
                    @Override
                    public void onResponse(String source, MainIndexData response) {
                        // Each success builds a new adapter that replaces the previous one rather
                        // than updating it.
                        mainIndexAdapter = new MainIndexAdapter(mParentActivity, response);
                        indexList.setAdapter(mainIndexAdapter);
                        updateLoadState(new ResultState(ResultState.LOAD_SUCCESS));
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(String url,
                                                VolleyError error) {
                        // On network failure the cached "mainIndex" data is shown if present; the
                        // LOAD_FAILED state is used only when there is no cache, and the toast
                        // appears in both cases.
                        MainIndexData mainIndexData = CacheUtil.getInstance().readMainIndexData
                                ("mainIndex");
                        if (mainIndexData != null) {
                            mainIndexAdapter = new MainIndexAdapter(mParentActivity, mainIndexData);
                            indexList.setAdapter(mainIndexAdapter);
                            updateLoadState(new ResultState(ResultState.LOAD_SUCCESS));
                        } else {
                            updateLoadState(new ResultState(ResultState.LOAD_FAILED));
                        }
                        // The error toast is shown even when cached data filled the list.
                        Toast.makeText(getActivity(), service.getNetErrorMessage(error).message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Unlike initData, userRefresh takes the domain from the current city whenever one is set, and
     * shows the pull spinner instead of the loading state.
     */
    private void userRefresh() {
        mCurrentCity = mCityService.getCurrentCity();
        if (mCurrentCity.id != 0) {
            cityDomain = mCurrentCity.domain;
        }
        String lat = String.valueOf(mCurrentCity.latitude);
        String lon = String.valueOf(mCurrentCity.longitude);
        DLog.d("Tab1Fragment", "userRefresh" + cityDomain);
        indexList.setRefreshing();
        mainIndexService.getMainIndexData(cityDomain,
                lat.equals("0.0") ? "" : lat,
                lon.equals("0.0") ? "" : lon,
                new Response.Listener<MainIndexData>() {
                    @Override
                    public void onResponse(String source, MainIndexData response) {
                        indexList.onRefreshComplete();
                        mainIndexAdapter = new MainIndexAdapter(mParentActivity, response);
                        indexList.setAdapter(mainIndexAdapter);
                        updateLoadState(new ResultState(ResultState.LOAD_SUCCESS));
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(String url,
                                                VolleyError error) {
                        // The spinner is stopped first so it ends on both the cached and the
                        // failed path.
                        indexList.onRefreshComplete();
                        MainIndexData mainIndexData = CacheUtil.getInstance().readMainIndexData
                                ("mainIndex");
                        // With cached data the load state is left as it was, whereas initData sets
                        // LOAD_SUCCESS in this case.
                        if (mainIndexData != null) {
                            mainIndexAdapter = new MainIndexAdapter(mParentActivity, mainIndexData);
                            indexList.setAdapter(mainIndexAdapter);
                        } else {
                            updateLoadState(new ResultState(ResultState.LOAD_FAILED));
                        }
                        String message = service.getNetErrorMessage(error).message;
                        // An empty error message is replaced by fixed fallback text so the toast
                        // never shows blank.
                        if (TextUtils.isEmpty(message)) {
                            message = "刷新失败";
                        }
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onPause() {
        mJzLocationManager.unRegisterLocationListener(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Removing the pending fallback keeps initData from running after the fragment is
        // destroyed.
        mHandler.removeMessages(UPDATE_DATA);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick is handled; the chosen City comes from the result extras under
        // CityActivity.KEY and drives both the title and the reload.
        if (requestCode == CityActivity.REQUEST_CODE_SELECT_CITY && resultCode == CityActivity.RESULT_CODE_SUCCESS) {
            City city = (City) data.getSerializableExtra(CityActivity.KEY);
            setCity(city.name);
            reloadData(city.domain);
        }
    }

    @Override
    protected boolean isHideBackImage() {
        return true;
    }

    @Override
    protected boolean isHideCity() {
        return false;
    }

    /**
     * Sets the domain first because initData loads with cityDomain as it stands and does not
     * derive it from the current city.
     */
    public void reloadData(String domain) {
        this.cityDomain = domain;
        initData();
    }

    @Override
    protected View.OnClickListener getReTryListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        };
    }

    public void setCity(String city) {
        // The title bar may not exist yet when this public method is called, so the city name is
        // dropped in that case.
        if (mTitleBar != null) {
            mTitleBar.setCity(city);
        }
    }
}
