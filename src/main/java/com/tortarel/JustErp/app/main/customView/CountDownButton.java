/*
 * A Button that, once start is called, disables itself and shows the seconds left, updated each
 * second, then restores its earlier label and becomes clickable again when time runs out. The
 * label is saved only on the first start, so restarting mid-count does not save the countdown text
 * as the label. destory cancels without restoring.
 */
package com.tortarel.JustErp.app.main.customView;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 获取验证码按钮：start() 后不可点击并显示剩余秒数，倒计时结束后恢复原文字并可再次点击
 */
public class CountDownButton extends Button {

    /** 倒计时总时长（毫秒），默认 60 秒 */
    private long mTotalTime = 60 * 1000;
    /**
     * Non-null only while a countdown runs; both reset and destory clear it.
     */
    private CountDownTimer mTimer;
    private CharSequence mNormalText;

    public CountDownButton(Context context) {
        super(context);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTotalTime(long totalTime) {
        // Takes effect at the next start, not on a countdown already running.
        mTotalTime = totalTime;
    }

    /**
     * 开始倒计时
     */
    public void start() {
        // Restarting mid-count cancels the old timer but keeps the label saved when the first
        // countdown started.
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            mNormalText = getText();
        }
        setClickable(false);
        setEnabled(false);
        mTimer = new CountDownTimer(mTotalTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, rounded down, so 59,400 ms shows as 59.
                setText("剩余" + (millisUntilFinished / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                reset();
            }
        };
        mTimer.start();
    }

    private void reset() {
        mTimer = null;
        setText(mNormalText);
        setEnabled(true);
        setClickable(true);
    }

    /**
     * 页面销毁时停止倒计时
     */
    public void destory() {
        if (mTimer != null) {
            // Label and disabled state stay as they are, since reset is not called.
            mTimer.cancel();
            mTimer = null;
        }
    }
}
