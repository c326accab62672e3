package com.tortarel.JustErp.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Facts about the device and the installed app, and a soft-keyboard visibility listener.
 */
public class SystemUtil {

    public interface OnSoftKeyBoardVisibleListener {
        void onSoftKeyBoardVisible(boolean visible);
    }

    public static String getAPPVersion(Context context) {
        return AppUtil.getVersionName(context);
    }

    public static int getAPPVersionCode(Context context) {
        return AppUtil.getVersionCode(context);
    }

    /** Android version, e.g. "10". */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Device model, e.g. "c5000ljst". */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /** Device brand, e.g. "Xiaomi". */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /** Screen resolution as "width*height" in pixels. */
    public static String getPdaWH(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /** False on Meizu phones, where hiding the keyboard from code is skipped. */
    public static boolean isNotMeizu() {
        return !"meizu".equalsIgnoreCase(Build.MANUFACTURER) && !"meizu".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * True on the company's own handhelds (models named with "jst"/"just", such as c5000ljst,
     * c5000ljust and JST95W), whose function keys open the warehouse screens.
     */
    public static boolean isSupportSpecialModel() {
        String model = String.valueOf(Build.MODEL).toLowerCase();
        return model.contains("jst") || model.contains("just");
    }

    /**
     * True on the own handhelds after the first c5000 series, which also carry the F8/F9 keys.
     */
    public static boolean isSupportV2() {
        String model = String.valueOf(Build.MODEL).toLowerCase();
        return isSupportSpecialModel() && !model.startsWith("c5000");
    }

    /**
     * Calls the listener whenever the soft keyboard appears or disappears, judged from the share
     * of the window that stays visible (the keyboard covers more than a fifth of it).
     */
    public static void addOnSoftKeyBoardVisibleListener(Activity activity, final OnSoftKeyBoardVisibleListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean mLastVisible = false;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int rootHeight = decorView.getHeight();
                if (rootHeight == 0) {
                    return;
                }
                int covered = rootHeight - rect.bottom;
                boolean visible = covered > rootHeight / 5;
                if (visible != mLastVisible) {
                    mLastVisible = visible;
                    listener.onSoftKeyBoardVisible(visible);
                }
            }
        });
    }
}
