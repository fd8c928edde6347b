/*
 * Screen with one button that toggles location on and off; a successful fix writes its address
 * into a scrollable text view. Location is stopped in onStop, and the listener keyed by this
 * activity is removed in onDestroy.
 */
package com.oblalor.jianzhi.map;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblalor.jianzhi.R;

public class LocationActivity extends Activity {
    private JZLocationManager mLocationManager;
    private TextView mLocationResult, mModeInfo;
    private Button startLocation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        // The manager's client is built from the Context given earlier to JZLocationManager.init.
        mLocationManager = JZLocationManager.getInstance();
        mLocationResult = (TextView) findViewById(R.id.mLocationResult);
        mLocationResult.setMovementMethod(ScrollingMovementMethod.getInstance());
        startLocation = (Button) findViewById(R.id.addfence);
        startLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label holds the toggle state: the start label starts location, and
                // any other label stops it.
                if (startLocation.getText().equals("开始定位")) {
                    // The manager keeps the first listener per holder, so later presses reuse the
                    // listener registered on the first press.
                    mLocationManager.start(LocationActivity.this, new JZLocationListener() {
                        @Override
                        public void onSuccess(LocationInfo locationInfo) {
                            mLocationResult.setText(locationInfo.address);
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                    startLocation.setText("停止定位");
                } else {
                    mLocationManager.stop();
                    startLocation.setText("开始定位");
                }
            }
        });
    }

    @Override
    protected void onStop() {
        mLocationManager.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocationManager.unRegisterLocationListener(this);
    }

    private void initLocation() {
        mLocationManager.initLocationParams();
    }


}
