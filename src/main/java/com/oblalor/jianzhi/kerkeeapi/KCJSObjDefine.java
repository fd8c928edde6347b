/*
 * Defines the JavaScript object names that KCRegistMgr binds to native API classes, so page
 * scripts reach each native API through one of these names.
 */
package com.oblalor.jianzhi.kerkeeapi;

/**
 * Javascript端对象名定义类,<br>
 * 用于向前端注册Native Api<br>
 *
 */
public class KCJSObjDefine
{
    public static final String kJSObj_platform      = "platform";
    // 个人中心
    public static final String kJSObj_ucenter       = "userCenter";
    public static final String kJSObj_widget        = "widget";
    public static final String kJSObj_clientInfo    = "clientInfo";
    // 列表页Options参数
    public static final String kJSObj_listModules   = "listModules";
    public static final String kJSObj_detailModules = "detailModules";
}
