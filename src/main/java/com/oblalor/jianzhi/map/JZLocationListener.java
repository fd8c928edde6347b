/*
 * Callback for one location attempt: onSuccess receives the filled result, onFailed signals an
 * unusable fix.
 */
package com.oblalor.jianzhi.map;

public interface JZLocationListener  {

    void onSuccess(LocationInfo locationInfo);
    void onFailed();
}
