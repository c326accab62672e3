/*
 * Fires the long-click listener once the finger has stayed down inside the view for a set delay.
 * While a listener is set, dispatchTouchEvent handles every touch itself: a press posts a delayed
 * runnable, and release or cancel removes it. Moving outside the view bounds marks the gesture as
 * moved and removes the runnable as well. The runnable calls performLongClick only when the
 * counter has dropped to zero and the press was neither released nor moved. Without a listener,
 * touches go to normal button handling.
 */
package com.tortarel.JustErp.common.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

/**
 * 长按按钮
 */

public class LongClickButton extends AppCompatButton {
    private static final int DEFAULT_LONG_CLICK_TIME = 500;
    //默认长按时长（毫秒）
    private int mLongClickTime = DEFAULT_LONG_CLICK_TIME;
    /**
     * Goes up on each press and down on each runnable run; it is reset to 0 on release, cancel or
     * leaving the bounds.
     */
    private int mCounter;
    private boolean isReleased;
    private boolean isMoved;
    private Rect mRect;
    private boolean canLoneClick;
    private Runnable mLongPressRunnable;

    public LongClickButton(Context context) {
        this(context, null);
    }

    public LongClickButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongClickButton(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init();
    }

    public void setLongClickTime(int mLongClickTime) {
        this.mLongClickTime = mLongClickTime;
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        super.setOnLongClickListener(l);
        canLoneClick = l != null;
    }

    private void init() {
        mLongPressRunnable = new Runnable() {
            @Override
            public void run() {
                mCounter--;
                if (mCounter <= 0 && !isReleased && !isMoved) {
                    performLongClick();
                }
            }
        };
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!canLoneClick) {
            return super.dispatchTouchEvent(event);
        }
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mCounter++;//计数器
                isReleased = false;
                isMoved = false;
                // A zero or negative setLongClickTime value falls back to 500 ms.
                long delayMillis = mLongClickTime > 0 ? mLongClickTime : DEFAULT_LONG_CLICK_TIME;
                postDelayed(mLongPressRunnable, delayMillis);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mCounter = 0;
                removeCallbacks(mLongPressRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isMoved) {
                    if (mRect == null) {
                        // Built from the view size at the first move and reused after that.
                        mRect = new Rect(0, 0, getWidth(), getHeight());
                    }
                    // An empty rect, with zero width or height, never cancels.
                    if (!mRect.isEmpty() && !mRect.contains(x, y)) {
                        //移出区域取消
                        isMoved = true;
                        mCounter = 0;
                        removeCallbacks(mLongPressRunnable);
                    }
                }
                break;
        }
        return true;//dispatchTouchEvent返回 true  则所有触摸事件到这为止，不会往下传递
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending long press so it cannot run after the view leaves the window.
        removeCallbacks(mLongPressRunnable);
    }
}
