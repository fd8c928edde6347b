/*
 * Shows the launch image for one second, then opens FeatureActivity or MainTabActivity depending
 * on SharedPrefManager and finishes itself. Meanwhile it sends the Xiaomi push registration id,
 * device id, user id and app version code to MiPushCollectController.
 */
package com.oblalor.jianzhi.activity.common;

import android.os.Bundle;
import android.os.Handler;

import com.oblalor.jianzhi.JZAppConfig;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.base.BaseActivity;
import com.oblalor.jianzhi.activity.tab.MainTabActivity;
import com.oblalor.jianzhi.push.MiPushCollectController;
import com.oblalor.jianzhi.push.XiaoMiPushReceiver;
import com.oblalor.jianzhi.utils.ActivityUtils;
import com.oblalor.jianzhi.utils.DeviceUtil;
import com.oblalor.jianzhi.utils.SharedPrefManager;

/**
 * 功能 : 启动图界面
 * <p/>
 */
public class LaunchActivity extends BaseActivity {

    /**
     * Created on the main thread along with the activity, so the delayed jump runs on the UI
     * thread; onDestroy clears its queue.
     */
    private Handler handler = new Handler();

    private SharedPrefManager sharedPrefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        sharedPrefManager = SharedPrefManager.getInstance();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When isFirstStart returns false, the feature pages open and setStart records the
                // launch; otherwise the main tabs open. finish removes this screen so back does
                // not return to it.
                if (!sharedPrefManager.isFirstStart(LaunchActivity.this)) {
                    ActivityUtils.startActivity(LaunchActivity.this, FeatureActivity.class);
                    sharedPrefManager.setStart(LaunchActivity.this);
                } else {
                    ActivityUtils.startActivity(LaunchActivity.this, MainTabActivity.class);
                }
                finish();
            }
        }, 1000);

        bindXiaoMiPush();
    }

    @Override
    protected void onDestroy() {
        // Left before the second is up (back): the jump does not run any more.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //小米推送绑定ReceiverId
    private void bindXiaoMiPush() {
        String regId = XiaoMiPushReceiver.getRegId();
        String deviceId = DeviceUtil.getDeviceId(this);
        String userID = sharedPrefManager.getUserId();
        MiPushCollectController.getInstance().requestCollectPushRegId(regId, deviceId, userID, JZAppConfig.versionCode);
    }
}
