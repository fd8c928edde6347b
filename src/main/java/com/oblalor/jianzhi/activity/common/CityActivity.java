/*
 * Lets the user pick a city, either from a list fetched through CityService or from the device's
 * located city, and returns it to the caller. onCreate wires the adapter, a location request
 * started from the adapter's location row, and item clicks, then initdata loads the list. The
 * fetched list is kept in mCities so searchCity can match a located name against it, and the match
 * is kept in mLocationCity for a later click. Picking a city sets RESULT_CODE_SUCCESS with the
 * City under KEY, may store it and broadcast COM_GANJI_CITY_CHANGE, then finishes.
 */
package com.oblalor.jianzhi.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.oblalor.framework.net.volley.Response;
import com.oblalor.framework.net.volley.VolleyError;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.base.BaseActivity;
import com.oblalor.jianzhi.adapter.CityAdapter;
import com.oblalor.jianzhi.domain.City;
import com.oblalor.jianzhi.http.ResultState;
import com.oblalor.jianzhi.map.JZLocationListener;
import com.oblalor.jianzhi.map.JZLocationManager;
import com.oblalor.jianzhi.map.LocationInfo;
import com.oblalor.jianzhi.service.CityService;
import com.oblalor.jianzhi.utils.ServiceFactory;

import java.util.Iterator;
import java.util.List;

/**
 * 功能 : 切换城市界面
 * <p>
 */
public class CityActivity extends BaseActivity {


    /**
     * Extra key under which the chosen City is put in the result intent.
     */
    public static final String KEY = "city";
    public static final int REQUEST_CODE_SELECT_CITY = 0x01;
    public static final String IS_FROM_LAUNCH = "is_from_launch";
    public static final String COM_GANJI_CITY_CHANGE = "com.jianzhi.CITY_CHANGE";
    public static final int RESULT_CODE_SUCCESS = 1;
    public static final int RESULT_CODE_ERROR = 0;

    private ListView mCityList;

    private CityService mCityService;

    /**
     * The fetched list, including the two empty entries inserted at its head; it stays null until
     * the first successful load, and until then searchCity finds nothing.
     */
    private List<City> mCities;

    private CityAdapter mCityAdapter;

    private JZLocationManager mLocationManager;

    /**
     * City matched from a successful location; null until a located name matches a cached city,
     * and a later location failure does not clear it.
     */
    private City mLocationCity;

    /**
     * True unless the launching intent passes false under IS_FROM_LAUNCH; when true,
     * isHideBackImage hides the back image.
     */
    private boolean isFromLanuch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        isFromLanuch = getIntent().getBooleanExtra(IS_FROM_LAUNCH, true);
        initView();

        // ServiceFactory.CITY_SERVICE is the factory key this screen relies on for CityService; the
        // cast fails at runtime if that key maps elsewhere.
        mCityService = (CityService) ServiceFactory.getService(ServiceFactory.CITY_SERVICE);
        mLocationManager = JZLocationManager.getInstance();
        mCityList = (ListView) findViewById(R.id.mCityList);
        // The adapter starts without data; initdata hands it the fetched list later.
        mCityAdapter = new CityAdapter(this, null);
        mCityList.setAdapter(mCityAdapter);

        //定位监听问题
        mCityAdapter.setOnLocationListener(new CityAdapter.LocationListener() {
            @Override
            public void onReceiveLocation(int position, View convertView, ViewGroup parent) {
                // The adapter's location row must carry a CityAdapter.ViewHolder as its tag; the
                // name is hidden and the spinner shown until one of the callbacks below swaps them
                // back.
                final CityAdapter.ViewHolder viewHolder = (CityAdapter.ViewHolder) convertView.getTag();
                viewHolder.mLocationCityName.setVisibility(View.GONE);
                viewHolder.mLoading.setVisibility(View.VISIBLE);
                mLocationManager.start(CityActivity.this, new JZLocationListener() {
                    @Override
                    public void onSuccess(LocationInfo locationInfo) {
                        // 获取到定位返回结果
                        if (!"".equals(locationInfo.cityName) && !"null".equals(locationInfo.cityName)) {
                            viewHolder.mLocationCityName.setText(locationInfo.cityName);
                            // Null when the list has not loaded yet or no cached city matches, so
                            // a later click on the location row shows the not-opened toast.
                            mLocationCity = searchCity(locationInfo);
                        } else {
                            viewHolder.mLocationCityName.setText("定位失败");
                        }
                        viewHolder.mLoading.setVisibility(View.GONE);
                        viewHolder.mLocationCityName.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailed() {
                        viewHolder.mLoading.setVisibility(View.GONE);
                        viewHolder.mLocationCityName.setVisibility(View.VISIBLE);
                        viewHolder.mLocationCityName.setText("定位失败");
                    }
                });
            }
        });

        mCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 0: 定位城市条目, 2: 普通城市条目
                if (mCityAdapter.getItemViewType(position) == 0) {
                    if (mLocationCity == null) {
                        Toast.makeText(CityActivity.this, "当前城市暂未开通", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra(KEY, mLocationCity);
                        // The result is set before finish so the caller receives it; the store and
                        // broadcast happen in between.
                        CityActivity.this.setResult(RESULT_CODE_SUCCESS, intent);
                        sendCityChangeBroadCast(mLocationCity);
                        finish();
                    }

                } else if (mCityAdapter.getItemViewType(position) == 2) {
                    Intent intent = new Intent();
                    City city = (City) mCityAdapter.getItem(position);
                    intent.putExtra(KEY, city);
                    CityActivity.this.setResult(RESULT_CODE_SUCCESS, intent);
                    sendCityChangeBroadCast(city);
                    finish();

                }

            }
        });


        initdata();

    }

    /**
     * 根据返回地址,找到缓存对应的城市
     *
     * @param locationInfo 位置信息
     * @return 城市对象
     */
    private City searchCity(LocationInfo locationInfo) {
        // Only the first two characters of the located name are compared with each cached name, so
        // a four-character located name matches a list entry equal to its first two; the matched
        // City then gets the located coordinates written into that same list object.
        String subName = locationInfo.cityName.substring(0, 2);
        if (mCities == null || mCities.isEmpty()) {
            return null;
        }

        for (City c : mCities) {
            if (subName.equals(c.name)) {
                c.latitude = locationInfo.latitude;
                c.longitude = locationInfo.longitude;
                return c;
            }
        }
        return null;

    }

    private void initdata() {
        // Shows the loading state first; the callbacks below replace it with success or failure,
        // and the retry listener calls this method again.
        updateLoadState(new ResultState(ResultState.LOADING));
        mCityService.getCities(new Response.Listener<List<City>>() {
            @Override
            public void onResponse(String url, List<City> cities) {
                // Two empty City objects are inserted at positions 0 and 1, shifting the fetched
                // cities to start at position 2; mCities and the adapter share this same list.
                cities.add(0, new City());
                cities.add(1, new City());
                mCities = cities;
                mCityAdapter.setDatas(cities);
                updateLoadState(new ResultState(ResultState.LOAD_SUCCESS));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(String url, VolleyError error) {
                updateLoadState(new ResultState(ResultState.LOAD_FAILED));
            }
        });
    }

    public void sendCityChangeBroadCast(final City city) {

        // Nothing is stored or broadcast when no current city exists or the chosen city has the
        // same id; the caller still gets the result intent either way.
        City currentCity = mCityService.getCurrentCity();
        if (currentCity == null || city.id == currentCity.id) {
            return;
        }

        //通知城市更新
        mCityService.updateSelectedCity(city);
        // The broadcast carries only the action and no city, which is why updateSelectedCity runs
        // before it.
        Intent cityUpdate = new Intent();
        cityUpdate.setAction(COM_GANJI_CITY_CHANGE);
        sendBroadcast(cityUpdate);
    }

    @Override
    protected View.OnClickListener getReTryListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initdata();
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the registration made by start(CityActivity.this, ...) in the location row
        // callback.
        mLocationManager.unRegisterLocationListener(this);
    }

    @Override
    protected boolean isHideTitle() {
        return false;
    }


    @Override
    protected boolean isHideBackImage() {
        if (isFromLanuch) {
            return true;
        }
        return false;
    }
}
