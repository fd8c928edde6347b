// Stand-in for Xiaomi push's PushMessageReceiver: the base of the app's receiver, declared for ACTION_RECEIVE.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE = "com.xiaomi.mipush.sdk.RECEIVE";
    static final String EXTRA_KIND = "kind";
    static final String EXTRA_MESSAGE = "message";
    static final String KIND_COMMAND = "command";
    static final String KIND_MESSAGE = "message";
    static final String KIND_CLICKED = "clicked";

    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra(EXTRA_KIND);
        Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (KIND_COMMAND.equals(kind)) {
            onCommandResult(context, (MiPushCommandMessage) message);
        } else if (KIND_CLICKED.equals(kind)) {
            onNotificationMessageClicked(context, (MiPushMessage) message);
        } else {
            onReceiveMessage(context, (MiPushMessage) message);
        }
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }
}
