package com.tortarel.JustErp.lib.utils.com;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track with a round knob that slides to the right when on. A tap
 * toggles it (unless it was made not slideable); setState sets it from code. Both report the new
 * state to the listeners, open() for on and close() for off, except setState(state, false).
 */
public class SlideSwitch extends View {

    public interface SlideListener {
        void open();

        void close();
    }

    public interface SlideSwitchListener {
        void open(SlideSwitch sw);

        void close(SlideSwitch sw);
    }

    private static final int COLOR_ON = Color.parseColor("#00ADF1");
    private static final int COLOR_OFF = Color.parseColor("#D6D6D6");
    private static final long SLIDE_DURATION = 200;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private boolean mIsOpen = false;
    private boolean mSlideable = true;
    /** Knob position from 0 (left, off) to 1 (right, on). */
    private float mProgress = 0f;
    private ValueAnimator mAnimator;

    private SlideListener mSlideListener;
    private SlideSwitchListener mSlideSwitchListener;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSlideable) {
                    changeState(!mIsOpen, true, true);
                }
            }
        });
    }

    public void setSlideListener(SlideListener listener) {
        mSlideListener = listener;
    }

    public void setSlideSwitchListener(SlideSwitchListener listener) {
        mSlideSwitchListener = listener;
    }

    /** Whether a tap may change the state; setState works either way. */
    public void setSlideable(boolean slideable) {
        mSlideable = slideable;
    }

    public boolean getState() {
        return mIsOpen;
    }

    /** Sets the state without animation and tells the listeners. */
    public void setState(boolean isOpen) {
        changeState(isOpen, false, true);
    }

    /** Sets the state without animation; the listeners are told only when notify is true. */
    public void setState(boolean isOpen, boolean notify) {
        changeState(isOpen, false, notify);
    }

    private void changeState(boolean isOpen, boolean animate, boolean notify) {
        mIsOpen = isOpen;
        float target = isOpen ? 1f : 0f;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (animate) {
            mAnimator = ValueAnimator.ofFloat(mProgress, target);
            mAnimator.setDuration(SLIDE_DURATION);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mProgress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mAnimator.start();
        } else {
            mProgress = target;
            invalidate();
        }
        if (!notify) {
            return;
        }
        if (mSlideListener != null) {
            if (isOpen) {
                mSlideListener.open();
            } else {
                mSlideListener.close();
            }
        }
        if (mSlideSwitchListener != null) {
            if (isOpen) {
                mSlideSwitchListener.open(this);
            } else {
                mSlideSwitchListener.close(this);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = resolveSize((int) (50 * density + 0.5f), widthMeasureSpec);
        int h = resolveSize((int) (28 * density + 0.5f), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float radius = height / 2f;
        // Track: grey when off, blending to the theme colour as the knob moves right.
        mPaint.setColor(blend(COLOR_OFF, COLOR_ON, mProgress));
        mRect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // Knob
        float inset = height * 0.08f;
        float knobRadius = radius - inset;
        float cx = left + radius + (width - 2 * radius) * mProgress;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, knobRadius, mPaint);
    }

    private static int blend(int from, int to, float ratio) {
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * ratio);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * ratio);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * ratio);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * ratio);
        return Color.argb(a, r, g, b);
    }
}
