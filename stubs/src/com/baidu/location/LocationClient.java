// Stand-in for Baidu location's LocationClient: start() posts one fix, read from system properties, to the listeners.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The device position comes from the run: baidu.location.lat and baidu.location.lng (degrees),
 * baidu.location.citycode, baidu.location.city and baidu.location.addr. Without lat and lng the fix
 * fails. The fix reaches the listeners on the main thread; stop() drops one not yet delivered.
 */
public class LocationClient {
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        final BDLocation location = new BDLocation();
        location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String lat = System.getProperty("baidu.location.lat");
        String lng = System.getProperty("baidu.location.lng");
        if (lat == null || lng == null) {
            location.locType = BDLocation.TypeNone;
        } else {
            location.locType = BDLocation.TypeNetWorkLocation;
            location.latitude = Double.parseDouble(lat);
            location.longitude = Double.parseDouble(lng);
            // Only the address switch of the option counts here; Baidu's client also honours the
            // others, such as the scan span and opening GPS.
            if (mOption.needAddress) {
                location.cityCode = System.getProperty("baidu.location.citycode");
                location.city = System.getProperty("baidu.location.city");
                location.addrStr = System.getProperty("baidu.location.addr");
            }
        }
        mMain.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        mMain.removeCallbacksAndMessages(null);
    }
}
