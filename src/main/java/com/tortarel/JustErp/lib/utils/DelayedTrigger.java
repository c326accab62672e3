package com.tortarel.JustErp.lib.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the listener once on the main thread after trigger() has not been called again for the
 * delay (in milliseconds), e.g. to filter a list only when typing pauses.
 */
public class DelayedTrigger {

    public interface DelayedTriggerListener {
        void delayedTriggerCallBack();
    }

    private static final long DEFAULT_DELAY = 500;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final long mDelay;
    private DelayedTriggerListener mListener;

    private final Runnable mFire = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.delayedTriggerCallBack();
            }
        }
    };

    public DelayedTrigger() {
        this(DEFAULT_DELAY);
    }

    public DelayedTrigger(long delayMillis) {
        mDelay = delayMillis;
    }

    public void setDelayedTriggerListener(DelayedTriggerListener listener) {
        mListener = listener;
    }

    /** (Re)starts the delay; an earlier pending call is dropped. */
    public void trigger() {
        mHandler.removeCallbacks(mFire);
        mHandler.postDelayed(mFire, mDelay);
    }
}
