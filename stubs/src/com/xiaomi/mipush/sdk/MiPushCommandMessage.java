// Stand-in for Xiaomi push's MiPushCommandMessage: the result of a command (register: code 0, the registration id).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    private final String mCommand;
    private final long mResultCode;
    private final List<String> mArguments;

    MiPushCommandMessage(String command, long resultCode, String... arguments) {
        mCommand = command;
        mResultCode = resultCode;
        mArguments = Arrays.asList(arguments);
    }

    public String getCommand() {
        return mCommand;
    }

    public long getResultCode() {
        return mResultCode;
    }

    public List<String> getCommandArguments() {
        return mArguments;
    }
}
