/*
 * Caches the display size in pixels. The first getInstance call reads the display metrics once
 * into the static width and height, whether or not it has a Context. Later calls to either
 * overload return that same instance without reading the metrics again.
 */
package com.tortarel.JustErp.app.mobile.view.datepicker;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕宽高（像素）。第一次取实例时从显示参数读取，并记在静态字段 width / height 中。
 */
public class ScreenUtil {

    private static ScreenUtil instance;

    /** 屏幕宽度（像素），取过实例后有效 */
    public static int width;
    /** 屏幕高度（像素），取过实例后有效 */
    public static int height;

    private ScreenUtil(DisplayMetrics dm) {
        width = dm.widthPixels;
        height = dm.heightPixels;
    }

    /**
     * Synchronized so that two first calls cannot both build an instance. The Context matters only
     * on the very first call; later calls ignore it.
     */
    public static synchronized ScreenUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenUtil(context.getResources().getDisplayMetrics());
        }
        return instance;
    }

    /**
     * 没有 Context 时用系统显示参数
     */
    public static synchronized ScreenUtil getInstance() {
        if (instance == null) {
            instance = new ScreenUtil(Resources.getSystem().getDisplayMetrics());
        }
        return instance;
    }

    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }
}
