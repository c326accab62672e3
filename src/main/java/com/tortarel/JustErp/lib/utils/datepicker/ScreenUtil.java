package com.tortarel.JustErp.lib.utils.datepicker;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen width and height in pixels, as the display reports them for the given context.
 */
public class ScreenUtil {

    private final Context mContext;

    private ScreenUtil(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static ScreenUtil getInstance(Context context) {
        return new ScreenUtil(context);
    }

    private DisplayMetrics metrics() {
        return mContext.getResources().getDisplayMetrics();
    }

    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }
}
