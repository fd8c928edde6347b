// Stand-in for kerkee's KCArgList: the named arguments of a bridge call.
package com.kercer.kerkee.bridge;

import java.util.ArrayList;
import java.util.List;

public class KCArgList {
    private final List<KCArg> mArgs = new ArrayList<KCArg>();

    public void addArg(KCArg arg) {
        mArgs.add(arg);
    }

    public Object getArgValue(String name) {
        for (KCArg arg : mArgs) {
            if (arg != null && arg.mName.equals(name)) {
                return arg.mValue;
            }
        }
        return null;
    }

    public String getArgValueString(String name) {
        Object value = getArgValue(name);
        return value == null ? null : value.toString();
    }
}
