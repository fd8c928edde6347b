package com.oblalor.jianzhi.push;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.google.gson.Gson;
import com.oblalor.framework.uridispatcher.UriDispatcher;
import com.oblalor.jianzhi.JZAppConfig;
import com.oblalor.jianzhi.JZApplication;
import com.oblalor.jianzhi.activity.common.NotificationMsgListActivity;
import com.oblalor.jianzhi.domain.NotificationMsg;
import com.oblalor.jianzhi.utils.Constants;
import com.oblalor.jianzhi.utils.DeviceUtil;
import com.oblalor.jianzhi.utils.JianzhiUrdUtil;
import com.oblalor.jianzhi.utils.NotificationMgr;
import com.oblalor.jianzhi.utils.SharedPrefManager;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * The app's push receiver: keeps the registration id (in the prefs) and sends it to the server,
 * turns a pushed message into a notification and an unread count, and reports a tapped
 * notification to the push collector, then opens the screen its redirect_type names.
 */
public class XiaoMiPushReceiver extends PushMessageReceiver {

    public static String getRegId() {
        // Null until a registration has succeeded.
        return SharedPrefManager.getInstance().getSharedPreferences().getString(Constants.PrefKey.KEY_MIPUSH_REGID, null);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        // Only a successful register, with result code 0, stores an id. The first command argument
        // is the registration id.
        if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand()) && message.getResultCode() == 0) {
            SharedPrefManager.getInstance().getSharedPreferences().edit()
                    .putString(Constants.PrefKey.KEY_MIPUSH_REGID, message.getCommandArguments().get(0)).commit();
            // LaunchActivity's bind can run before this id arrives (first start), so it is sent here too
            MiPushCollectController.getInstance().requestCollectPushRegId(getRegId(), DeviceUtil.getDeviceId(context),
                    SharedPrefManager.getInstance().getUserId(), JZAppConfig.versionCode);
        }
        // Every command result is logged, failed ones too.
        post(message.getCommand() + " " + message.getResultCode());
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        NotificationMgr.getInstance().buildNotification(message);
        // Each received message adds one to the unread count.
        SharedPrefManager.getInstance().addNotReadCount();
        post("message " + message.getMessageId());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // Reported before parsing, so the tap counts even when the content names no known
        // redirect_type.
        MiPushCollectController.getInstance().requestCollectPushLaunch(message.getMessageId());
        // An unknown redirect_type opens nothing, but the tap is still logged below.
        NotificationMsg msg = new Gson().fromJson(message.getContent(), NotificationMsg.class);
        if (msg.redirect_type == NotificationMsg.REDIRECT_TYPE_NOTICE_DETAIL) {
            Intent intent = new Intent(context, NotificationMsgListActivity.class);
            intent.putExtra(NotificationMsg.NOTIFICATION_MSG, msg);
            // Needed because the receiver's context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (msg.redirect_type == NotificationMsg.REDIRECT_TYPE_PERSON_CENTER
                || msg.redirect_type == NotificationMsg.REDIRECT_TYPE_JOB_RECOMMEND) {
            // The main tabs as a new task, on the me tab (3) or the job list tab (1).
            UriDispatcher.dispatcher(JianzhiUrdUtil.DispJianZhiJobList + "?mainIndex="
                    + (msg.redirect_type == NotificationMsg.REDIRECT_TYPE_PERSON_CENTER ? 3 : 1));
        }
        post("clicked " + message.getMessageId());
    }

    private static void post(String text) {
        // Without a handler nothing is logged; the handler exists once JZApplication has built it.
        if (JZApplication.getHandler() != null) {
            Message msg = Message.obtain();
            msg.obj = text;
            JZApplication.getHandler().sendMessage(msg);
        }
    }
}
