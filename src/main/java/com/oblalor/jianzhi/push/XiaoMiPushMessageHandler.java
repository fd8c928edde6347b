package com.oblalor.jianzhi.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oblalor.jianzhi.utils.DLog;

/**
 * Main-thread handler built once by JZApplication; XiaoMiPushReceiver posts it a line of text for
 * each push event (registration, message, notification tap), which it logs.
 */
public class XiaoMiPushMessageHandler extends Handler {

    private final Context context;

    public XiaoMiPushMessageHandler(Context context) {
        // Bound to the main looper, so messages sent from the receiver are handled on the main
        // thread whichever thread builds it.
        super(Looper.getMainLooper());
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        DLog.d("XiaoMiPush", context.getPackageName() + ": " + msg.obj);
    }
}
