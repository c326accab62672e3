package com.tortarel.JustErp.lib.utils;

import android.util.Log;

/**
 * Logs a message or a caught exception under the given tag; an exception is logged with its
 * stack trace.
 */
public class MyLog {

    public static void d(String tag, Object msg) {
        if (msg instanceof Throwable) {
            Log.d(tag, ((Throwable) msg).toString(), (Throwable) msg);
        } else {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, Object msg) {
        if (msg instanceof Throwable) {
            Log.i(tag, ((Throwable) msg).toString(), (Throwable) msg);
        } else {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, Object msg) {
        if (msg instanceof Throwable) {
            Log.e(tag, ((Throwable) msg).toString(), (Throwable) msg);
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
