package com.tortarel.common_http.util.tools;

import android.util.Log;

import com.tortarel.common_http.JstNet;

/**
 * Log of the network layer: debug lines only when JstNet is in debug mode, errors always.
 */
public class Logs {

    public static void d(String tag, String msg) {
        if (JstNet.isDebug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
