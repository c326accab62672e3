/*
 * Debounces text changes. Each edit replaces the pending callback on a main-thread handler, so
 * onDelayAfterTextChanged fires once, with the latest text, only after input has been idle for the
 * delay.
 */
package com.tortarel.JustErp.app.mobile.crm.util;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * 输入停止一段时间（默认 800 毫秒）后才回调 onDelayAfterTextChanged，避免每输入一个字就请求一次校验
 */
public abstract class DelayTextChangeListener implements TextWatcher {

    private static final long DEFAULT_DELAY = 800;

    /**
     * Bound to the main looper, so the delayed callback always runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final long mDelay;
    /**
     * Latest text, read when the delayed runnable fires.
     */
    private String mText = "";

    private final Runnable mDelayRunnable = new Runnable() {
        @Override
        public void run() {
            onDelayAfterTextChanged(mText);
        }
    };

    public DelayTextChangeListener() {
        this(DEFAULT_DELAY);
    }

    public DelayTextChangeListener(long delay) {
        mDelay = delay;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        mText = s == null ? "" : s.toString();
        // Removing the callback first restarts the wait; with an 800 ms delay, edits at 0, 300 and
        // 600 ms produce one call at 1400 ms.
        mHandler.removeCallbacks(mDelayRunnable);
        mHandler.postDelayed(mDelayRunnable, mDelay);
    }

    /**
     * 输入停止后回调，参数为当前文本
     */
    public abstract void onDelayAfterTextChanged(String delayText);
}
