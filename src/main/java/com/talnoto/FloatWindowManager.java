/*
 * All state is static, so this class holds at most one layout: createFloatWindow returns early
 * while one is held, and removeFloatWindowManager clears it so the next create adds a new one.
 * hide and show only toggle visibility, and mHasShown makes repeated calls do nothing.
 */
package com.talnoto;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.talnoto.view.FloatLayout;

/**
 * Owns the one debug float window: a FloatLayout added to the window manager as an overlay at the
 * top left, which the user can drag.
 */
public class FloatWindowManager {

    private static FloatLayout mFloatLayout;
    private static WindowManager mWindowManager;
    private static boolean mHasShown;

    public static void createFloatWindow(Context context) {
        if (mFloatLayout != null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        mWindowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Android 8 and later require TYPE_APPLICATION_OVERLAY for overlays drawn by apps;
        // TYPE_PHONE serves older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.format = PixelFormat.RGBA_8888;
        // Not focusable, so keys and the keyboard stay with the app beneath; not touch modal, so
        // touches outside the layout pass through.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = 0;
        // Starts a third of the way down the screen, for example 640 px on a 1920 px high display.
        params.y = appContext.getResources().getDisplayMetrics().heightPixels / 3;

        mFloatLayout = new FloatLayout(appContext);
        mFloatLayout.setParams(params);
        mWindowManager.addView(mFloatLayout, params);
        mHasShown = true;
    }

    public static void removeFloatWindowManager() {
        if (mFloatLayout != null && mWindowManager != null) {
            try {
                mWindowManager.removeViewImmediate(mFloatLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared even when removal threw, so a later create starts over.
        mFloatLayout = null;
        mHasShown = false;
    }

    public static void hide() {
        if (mFloatLayout != null && mHasShown) {
            mFloatLayout.setVisibility(View.GONE);
            mHasShown = false;
        }
    }

    public static void show() {
        if (mFloatLayout != null && !mHasShown) {
            mFloatLayout.setVisibility(View.VISIBLE);
            mHasShown = true;
        }
    }
}
