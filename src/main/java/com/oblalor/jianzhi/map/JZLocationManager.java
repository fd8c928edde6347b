/*
 * Wraps a Baidu LocationClient in a lazily created singleton that forwards location fixes to
 * listeners keyed by their holder's hash code. init must store a Context before the first
 * getInstance, because the constructor builds the client from it. start registers a listener and
 * starts the client. The inner listener turns each fix into a LocationInfo, notifies every
 * registered listener, and then stops the client, so each start yields one round of callbacks.
 */
package com.oblalor.jianzhi.map;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class JZLocationManager {
    private static JZLocationManager sInstance;
    /**
     * Set by init and read only when the singleton is constructed, so changing it afterwards does
     * not affect the existing client.
     */
    private static Context sContext;
    private LocationClient mLocationClient;
    private MyLocationListener mMyLocationListener;
    /**
     * Keyed by holder.hashCode(), so two holders with equal hash codes share one slot.
     */
    private Map<Integer, JZLocationListener> mJzLocationListeners;

    private JZLocationManager() {
        mLocationClient = new LocationClient(sContext);
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);
        mJzLocationListeners = new HashMap<Integer, JZLocationListener>();
        initLocationParams();
    }

    public static void init(Context context) {
        sContext = context;
    }

    public static JZLocationManager getInstance() {
        // Locking on the class ensures only one instance is created even when several threads call
        // this concurrently.
        synchronized (JZLocationManager.class) {
            if (sInstance == null) {
                sInstance = new JZLocationManager();
            }
            return sInstance;
        }
    }

    public void unRegisterLocationListener(Object holder) {
        if (mJzLocationListeners.containsKey(holder.hashCode())) {
            mJzLocationListeners.remove(holder.hashCode());
        }
    }

    public void start(Object holder, JZLocationListener listener) {
        // A holder already present keeps its first listener and the new one is dropped, but the
        // client is still started.
        if (!mJzLocationListeners.containsKey(holder.hashCode())) {
            mJzLocationListeners.put(holder.hashCode(), listener);
        }
        mLocationClient.start();
    }

    public void stop() {
        mLocationClient.stop();
    }


    public void initLocationParams() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        int span = 1000;
        option.setScanSpan(span);// 设置发起定位请求的间隔时间为1000ms
        option.setTimeOut(5000);//设置定位的超时时间
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setOpenGps(true);// 打开GPS
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(true);
        option.setEnableSimulateGps(false);// 不使用模拟GPS
        option.setIsNeedLocationDescribe(true);// 返回的定位结果包含位置描述
        option.setIsNeedLocationPoiList(true);// 返回的定位结果包含POI列表

        mLocationClient.setLocOption(option);

    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location notifies nobody and leaves the client running.
            if (location != null) {
                // Only GPS, network, offline and cached fixes count as success; any other location
                // type notifies onFailed on every listener.
                if (location.getLocType() == BDLocation.TypeGpsLocation
                        || location.getLocType() == BDLocation.TypeNetWorkLocation
                        || location.getLocType() == BDLocation.TypeOffLineLocation
                        || location.getLocType() == BDLocation.TypeCacheLocation) {
                    LocationInfo info = new LocationInfo();
                    BigDecimal bLatitude = new BigDecimal(location.getLatitude());
                    // Latitude is rounded half-up to 4 decimals and longitude to 5, e.g. 39.915168
                    // becomes 39.9152 and 116.403874 becomes 116.40387.
                    info.latitude = bLatitude.setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue();
                    BigDecimal bLongitude = new BigDecimal(location.getLongitude());
                    info.longitude = bLongitude.setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue();
                    info.cityCode = location.getCityCode();
                    info.cityName = location.getCity();
                    info.time = location.getTime();
                    info.address = location.getAddrStr();
                    for (Map.Entry<Integer, JZLocationListener> es : mJzLocationListeners.entrySet()) {
                        es.getValue().onSuccess(info);
                    }

                } else {
                    for (Map.Entry<Integer, JZLocationListener> es : mJzLocationListeners.entrySet()) {
                        es.getValue().onFailed();
                    }
                }
                // Stopping after the first non-null result means each start delivers one callback
                // round, even though the scan span is 1000 ms.
                JZLocationManager.this.stop();
                Log.i("BaiduLocationApiDem", location.toString());
            }
        }
    }
}
