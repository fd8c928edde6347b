package com.oblalor.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's own TabHost run under Robolectric (with RealTabSpec, in a test's @Config
 * shadows) in place of Robolectric's stand-in shadows, which never fill the TabWidget.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
