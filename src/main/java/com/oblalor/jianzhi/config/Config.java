/*
 * Holds app-wide static settings: a writable first-launch flag and a fixed city page URL.
 */
package com.oblalor.jianzhi.config;

public class Config {
    public static boolean isFirstStart = true;        //是否是第一次启动APP
    public final static String cityUrl = "http://sta.classifieds.example/ng/app/che/c2c_app/index.html#app/che/c2c_app/view/city.js";

}
