/*
 * Builds a selector from a type constant: SINGLE_SELECTOR gives a SingleSelector and
 * MULTI_SELECTOR gives a MultiSelector, while any other value returns null, so callers must check
 * the result.
 */
package com.oblalor.jianzhi.widget.popselector;

import android.content.Context;

/**
 *
 * 生成Selector，单列多列... 以及以后的类型都可通过此类生成
 */
public class SelectorCreator {

    public final static int SINGLE_SELECTOR = 1;

    public final static int MULTI_SELECTOR = 2;

    public static Selector createSelector(Context context,int selectorType){
        Selector selector = null;
        switch (selectorType) {
            case SINGLE_SELECTOR:
                selector = new SingleSelector(context);
                break;
            case MULTI_SELECTOR:
                selector = new MultiSelector(context);
                break;
            default:
                break;
        }
        return selector;
    }
}
