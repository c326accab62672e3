/*
 * Stand-in: speech dictation (iFlytek IAT) is a cloud service this build cannot reach, so this
 * class records nothing and reports through OnIatResult.onError that speech input is not
 * available. The screens then keep working with typed or scanned input.
 */
package com.tortarel.JustErp.lib.utils.speechiat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Speech input for a screen: ofSpeechRecord() starts listening and the recognised text comes to
 * OnIatResult.onResult; failures come to onError with a message for the user.
 */
public class IatUtil {

    public interface OnIatResult {
        void onResult(String result);

        void onError(String error);
    }

    static final String NOT_AVAILABLE = "语音识别不可用，请手动输入";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnIatResult mListener;

    public IatUtil(Context context, OnIatResult listener) {
        mListener = listener;
    }

    /** Starts listening; here it reports at once (on the main thread) that speech is unavailable. */
    public void ofSpeechRecord() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onError(NOT_AVAILABLE);
                }
            }
        });
    }

    /** Ends listening and lets go of the listener when the screen is destroyed. */
    public void ofDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mListener = null;
    }
}
