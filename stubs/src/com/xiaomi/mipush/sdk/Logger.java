// Stand-in for Xiaomi push's Logger: keeps the app's logger, which the push stand-in writes to.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface sLogger;

    public static void setLogger(Context context, LoggerInterface logger) {
        sLogger = logger;
    }

    static void log(String content) {
        if (sLogger != null) {
            sLogger.log(content);
        }
    }
}
