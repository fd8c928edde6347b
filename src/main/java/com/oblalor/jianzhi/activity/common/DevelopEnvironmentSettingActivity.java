package com.oblalor.jianzhi.activity.common;

import com.oblalor.jianzhi.activity.base.BaseActivity;

/**
 * 功能 : 开发环境设置界面 （ 开发用 ）
 * <p/>
 */
public class DevelopEnvironmentSettingActivity extends BaseActivity {
}
