package com.oblalor.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * With RealTabHost: the framework's own TabSpec.
 */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
