/*
 * Marker interface with no members that only extends Serializable, so implementors are
 * serializable.
 */
package com.oblalor.jianzhi.utils;

import java.io.Serializable;

public interface IntentExtra extends Serializable {
}
