// Stand-in for kerkee's KCArg: one named argument of a bridge call.
package com.kercer.kerkee.bridge;

public class KCArg {
    final String mName;
    final Object mValue;

    public KCArg(String name, Object value) {
        mName = name;
        mValue = value;
    }
}
