package com.talnoto;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talnoto.service.FloatMonkService;

/**
 * Starts and stops the service hosting the debug float window, and lets screens hide and show the
 * window through the callback the service registers.
 */
public class FloatActionController {

    public static final String ACTION_SHOW_DEBUG_ON = "com.tortarel.pda.show_debug_on";

    private static volatile FloatActionController instance;
    private FloatCallBack mFloatCallBack;

    public static FloatActionController getInstance() {
        if (instance == null) {
            synchronized (FloatActionController.class) {
                if (instance == null) {
                    instance = new FloatActionController();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the service with the show action; it creates and shows the window.
     */
    public void startMonkServer(Context context) {
        Intent intent = new Intent(context, FloatMonkService.class);
        intent.setAction(ACTION_SHOW_DEBUG_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Stops the service, which removes the window.
     */
    public void stopMonkServer(Context context) {
        context.stopService(new Intent(context, FloatMonkService.class));
    }

    public void registerCallLittleMonk(FloatCallBack callBack) {
        mFloatCallBack = callBack;
    }

    public void show() {
        if (mFloatCallBack != null) {
            mFloatCallBack.show();
        }
    }

    public void hide() {
        if (mFloatCallBack != null) {
            mFloatCallBack.hide();
        }
    }
}
