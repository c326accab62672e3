package com.braletro.app.lib.utils;

import android.content.Context;

/**
 * Holds the application context for the lib's helpers (downloads, cookies, device id). Set once by
 * init; later calls replace it.
 */
public class JstUtilManager {

    public static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }
}
