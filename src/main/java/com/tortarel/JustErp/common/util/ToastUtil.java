package com.tortarel.JustErp.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import net.jaltador.small.Small;

/**
 * Shows toasts with the application context. Calls from a background thread are posted to the main
 * thread; a new message replaces the one still showing.
 */
public class ToastUtil {
    private static volatile ToastUtil instance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Toast mToast;

    private ToastUtil() {
    }

    public static ToastUtil getInstance() {
        if (instance == null) {
            synchronized (ToastUtil.class) {
                if (instance == null) {
                    instance = new ToastUtil();
                }
            }
        }
        return instance;
    }

    public void showToast(String msg) {
        show(msg, Toast.LENGTH_SHORT, false);
    }

    public void showToastLong(String msg) {
        show(msg, Toast.LENGTH_LONG, false);
    }

    public void showToastCenter(String msg) {
        show(msg, Toast.LENGTH_SHORT, true);
    }

    private void show(final String msg, final int duration, final boolean center) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(msg, duration, center);
                }
            });
            return;
        }
        Context context = Small.getContext();
        if (context == null || msg == null || msg.length() == 0) {
            return;
        }
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(context.getApplicationContext(), msg, duration);
        if (center) {
            mToast.setGravity(Gravity.CENTER, 0, 0);
        }
        mToast.show();
    }
}
