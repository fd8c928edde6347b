/*
 * Declares the permission string for receiving MiPush messages.
 */
package com.oblalor.jianzhi;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.oblalor.jianzhi.permission.MIPUSH_RECEIVE";
    }
}
