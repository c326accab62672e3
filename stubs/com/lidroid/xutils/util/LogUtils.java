// Stand-in for xUtils 2 (com.lidroid.xutils, not served): only the members this app calls.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
    /** Tag "Class.method(L:line)" of the caller, as xUtils writes it. */
    private static String generateTag() {
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        className = className.substring(className.lastIndexOf('.') + 1);
        return String.format("%s.%s(L:%d)", className, caller.getMethodName(), caller.getLineNumber());
    }

    public static void e(String content) {
        Log.e(generateTag(), content);
    }

    public static void i(String content) {
        Log.i(generateTag(), content);
    }
}
