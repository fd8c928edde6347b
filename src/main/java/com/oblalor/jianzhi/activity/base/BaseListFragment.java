/*
 * ListFragment subclass that adds no fields or methods.
 */
package com.oblalor.jianzhi.activity.base;

import android.support.v4.app.ListFragment;

public class BaseListFragment extends ListFragment {

}
