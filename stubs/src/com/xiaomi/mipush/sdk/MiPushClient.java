// Stand-in for Xiaomi push's MiPushClient: registration and pushes reach the app's receiver as broadcasts.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.UUID;

/**
 * The app's PushMessageReceiver subclass is declared in its manifest for
 * PushMessageReceiver.ACTION_RECEIVE. registerPush hands it, through onCommandResult, command
 * COMMAND_REGISTER with code 0 and the registration id (made once per install and kept);
 * deliverMessage and deliverNotificationClick hand it a pushed message, or the tap on its notification.
 */
public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences("mipush_stub", Context.MODE_PRIVATE);
        String regId = prefs.getString(appId, null);
        if (regId == null) {
            // A random UUID made on the device, unlike Xiaomi's client, which gets the
            // registration id from its push service.
            regId = UUID.randomUUID().toString();
            prefs.edit().putString(appId, regId).commit();
        }
        Logger.log("registered " + appId + ": " + regId);
        send(context, PushMessageReceiver.KIND_COMMAND, new MiPushCommandMessage(COMMAND_REGISTER, 0, regId));
    }

    public static void deliverMessage(Context context, MiPushMessage message) {
        Logger.log("message " + message.getMessageId());
        send(context, PushMessageReceiver.KIND_MESSAGE, message);
    }

    public static void deliverNotificationClick(Context context, MiPushMessage message) {
        Logger.log("notification clicked " + message.getMessageId());
        send(context, PushMessageReceiver.KIND_CLICKED, message);
    }

    private static void send(Context context, String kind, Serializable message) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_KIND, kind);
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
