// Stand-in for xUtils 2 (com.lidroid.xutils, not served): only the members this app calls (the app only constructs it).
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {
    private final Context context;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
