package com.tortarel.JustErp.lib.utils;

import android.util.Log;

/**
 * Logs through android.util.Log with the calling class and method as the tag, e.g.
 * "JstWebViewActivity.onKeyDown".
 */
public class DebugLog {

    public static void e(String message) {
        Log.e(callerTag(), String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(callerTag(), String.valueOf(message));
    }

    private static String callerTag() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // [0] is this method, [1] the DebugLog method, [2] its caller.
        if (trace.length > 2) {
            String className = trace[2].getClassName();
            return className.substring(className.lastIndexOf('.') + 1) + "." + trace[2].getMethodName();
        }
        return "DebugLog";
    }
}
