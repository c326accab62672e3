/*
 * Counts started activities through lifecycle callbacks on the Application and tells one listener
 * when the count rises from 0 to 1 (front) and when it falls back to 0 (back). Nothing is reported
 * until register() has been called; the instance from get() holds both the listener and the count,
 * and a later register() replaces the listener.
 */
package com.tortarel.JustErp.lib.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells when the app comes to the front (the first activity starts) and goes to the back (the
 * last started activity stops), by counting started activities.
 */
public class AppFrontBackHelper {

    public interface OnAppStatusListener {
        void onFront(Activity activity);

        void onBack(Activity activity);
    }

    private static AppFrontBackHelper sInstance;

    private OnAppStatusListener mListener;
    /**
     * Activities between onStart and onStop; when A opens B, B starts (count 2) before A stops
     * (back to 1), so moving between screens fires neither event.
     */
    private int mStartedCount = 0;

    public static synchronized AppFrontBackHelper get() {
        if (sInstance == null) {
            sInstance = new AppFrontBackHelper();
        }
        return sInstance;
    }

    public void register(Application application, OnAppStatusListener listener) {
        mListener = listener;
        application.registerActivityLifecycleCallbacks(mCallbacks);
    }

    private final Application.ActivityLifecycleCallbacks mCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            mStartedCount++;
            if (mStartedCount == 1 && mListener != null) {
                mListener.onFront(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Keeps the count from going below 0 when an activity that started before register()
            // stops.
            if (mStartedCount > 0) {
                mStartedCount--;
            }
            if (mStartedCount == 0 && mListener != null) {
                mListener.onBack(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
