package com.tortarel.JustErp.lib.utils.com;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import net.jaltador.small.Small;

/**
 * Shows short toasts with the application context; a new toast replaces the one still shown.
 * Callable from any thread.
 */
public class ToastUtil {

    private static ToastUtil sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Toast mToast;

    public static synchronized ToastUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ToastUtil();
        }
        return sInstance;
    }

    public void showToast(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(msg);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(msg);
                }
            });
        }
    }

    private void show(String msg) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(Small.getContext(), msg, Toast.LENGTH_SHORT);
        mToast.show();
    }
}
