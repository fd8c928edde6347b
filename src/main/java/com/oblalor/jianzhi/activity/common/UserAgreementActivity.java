package com.oblalor.jianzhi.activity.common;

import com.oblalor.jianzhi.config.H5Config;

/**
 * Shows the user agreement page.
 */
public class UserAgreementActivity extends UserInviteCode {
    {
        // This runs after UserInviteCode's field defaults and before onCreate, so these values
        // win.
        mTitle = "用户协议";
        mPage = H5Config.H5AGREEMENT;
    }
}
