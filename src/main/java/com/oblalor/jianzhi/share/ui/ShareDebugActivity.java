/*
 * Debug screen with a single button. Each tap builds a new sample share content, with the app name
 * as title, a fixed text and the configured HTTP URL, and shows it through a new
 * ShareDialogManager. Nothing is kept between taps.
 */
package com.oblalor.jianzhi.share.ui;

import android.os.Bundle;
import android.view.View;

import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.base.BaseActivity;
import com.oblalor.jianzhi.config.JZUrlConfig;
import com.oblalor.jianzhi.domain.ShareContent;
import com.oblalor.jianzhi.share.ShareDialogManager;

/**
 * Debug board entry: its button shows the share board with a sample content.
 */
public class ShareDebugActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_dialog);
        initView();
        setTitleText("分享调试");
        findViewById(R.id.mShareBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareContent shareContent = new ShareContent();
                shareContent.title = getString(R.string.app_name);
                shareContent.content = "分享调试";
                shareContent.url = JZUrlConfig.httpUrl;
                // A new manager is built on this activity for each tap.
                new ShareDialogManager(ShareDebugActivity.this).showShare(shareContent);
            }
        });
    }
}
