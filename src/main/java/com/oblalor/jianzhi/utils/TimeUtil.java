package com.oblalor.jianzhi.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    public static String formatTime(long timeMillis, String pattern) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe; the default
        // time zone applies.
        return new SimpleDateFormat(pattern).format(new Date(timeMillis));
    }

    /** Milliseconds of the text read in the local time zone, 0 when it does not parse. */
    public static long parseTime(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text).getTime();
        } catch (ParseException e) {
            // Callers cannot tell this 0 from text that really parses to the epoch.
            return 0;
        }
    }
}
