package com.oblalor.jianzhi.push;

import com.oblalor.jianzhi.utils.StringUtil;

/**
 * Push-side name for StringUtil.MD5: the same text gives the same string from both.
 */
public class Md5 {

    /** Lower-case hex MD5 of the text. */
    public static String md5s(String text) {
        return StringUtil.MD5(text);
    }
}
