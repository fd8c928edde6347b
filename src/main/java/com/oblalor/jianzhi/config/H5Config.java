/*
 * Holds settings for the in-app H5 pages: a writable test flag, a test host and the paths of each
 * page. Every path starts with "/", so it is meant to follow a host written without a trailing
 * slash, as APP_H5_TEST is. For example, APP_H5_TEST followed by H5LIST gives that host plus
 * "/modules/list/list.html". The paths are constants, so only the host decides which server a page
 * is loaded from.
 */
package com.oblalor.jianzhi.config;

public class H5Config {
    /// /////////////////////////////////////////////////////////////////////////////////
    //                                                                                //
    //                          open选择                     //
    //                                                                                //
    ///////////////////////////////////////////////////////////////////////////////////
    public static boolean isH5NativeTest = false;
    /**
     * Has no trailing slash, because each page path below brings its own leading "/".
     */
    public static final String APP_H5_TEST = "http://10.216.8.252:3001";


    /// /////////////////////////////////////////////////////////////////////////////////
    //                                                                                //
    //                              address
    //                                                                                //
    ///////////////////////////////////////////////////////////////////////////////////

    public static final String H5LIST = "/modules/list/list.html";                          //列表

    public static final String H5DETAIL = "/modules/detail/detail.html";                    //detail

    public static final String H5AGREEMENT = "/modules/agreement/agreement.html";           //使用协议

    public static final String H5JOBADDRESS = "/modules/jobaddress/jobaddress.html";        //工作地点

    public static final String H5LOGIN = "/modules/login/login.html";                       //登录

    public static final String H5ACCOUNT = "/modules/account/account.html";                 //账号

    public static final String H5APPLYLIST = "/modules/applylist/applylist.html";           //apply 记录

    /**
     * One page path serves both the wallet and its cash records.
     */
    public static final String H5WALLET = "/modules/wallet/wallet.html";                    //钱包 && 提现记录

    public static final String H5INVITECODE = "/modules/invitecode/invitecode.html";        //邀请码
}
