/*
 * Holds static base addresses for three server environments: online, web6 and test. HOST_* values
 * include the scheme and end in "/". MASTER_* values are bare host names. BASE_API_* values add
 * "datashare/" to a host. baseApi is the one writable field and starts as BASE_API_ONLINE, so code
 * that reassigns it switches every request built from it.
 */
package com.oblalor.jianzhi.config;

public class UrlConfig {
    /// base api /////////////////////////////////////////////////////////////////////////////
    //                                                                                       //
    //                                      分割线                                            //
    ///////////////////////////////////////////////////////////////////////////////////////////
    public final static String HOST_ONLINE = "http://mobds.classifieds-cn.example/";
    /**
     * Ends in "/", so a path appended to it must not start with one.
     */
    public final static String HOST_WEB6 = "http://mobtestweb6.classifieds.example/";
    public final static String HOST_TEST = "http://mobds.static3.example/";

    /**
     * Bare host names without scheme or slash, unlike the HOST_* values.
     */
    public final static String MASTER_ONLINE = "mobds.classifieds.example";
    public final static String MASTER_WEB6 = "mobileweb6.classifieds.example";
    public final static String MASTER_TEST = "mobds.static3.example";

    /**
     * HOST_ONLINE already ends in "/", so the result ends "/datashare/".
     */
    public final static String BASE_API_ONLINE = HOST_ONLINE + "datashare/";     //线上接口
    /**
     * Written in full rather than built from HOST_WEB6, and its host matches MASTER_WEB6 instead.
     */
    public final static String BASE_API_WEB6 = "http://mobileweb6.classifieds.example/datashare/";        //web6接口
    public final static String BASE_API_TEST = HOST_TEST + "datashare/";        //测试接口

    /**
     * Starts online; whatever value it holds is the prefix for endpoints built from it.
     */
    public static String baseApi = BASE_API_ONLINE;//接口的二级域名

    /// /////////////////////////////////////////////////////////////////////////////////
    //                                                                                //
    //                              图片路径                                           //
    //                                                                                //
    ///////////////////////////////////////////////////////////////////////////////////
    public final static String IMAGE_PREFIX_ONLINE = "http://image.static1.example/";



    //////////////////////////////////////////////////////////////////////////////////
    //                                                                             //
    //                          订阅相关参数                                         //
    //                                                                             //
    ////////////////////////////////////////////////////////////////////////////////
    public final static String DING_YUE_DEFAULT_URL = "http://sta.classifieds.example/ng/app/che/c2c_app/index.html#app/che/c2c_app/view/list.js";
}
