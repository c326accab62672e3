/*
 * Shrinks a single-line label's text in 1px steps until its measured width fits between the
 * compound paddings, never below 8sp and never above the last size the caller set. Text changes,
 * width changes and caller size changes each call refit, which measures on a scratch paint copied
 * from the view's own paint.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Single-line TextView that shrinks its text, down to a minimum of 8sp, until it fits the width.
 * The size set by XML or setTextSize is the largest size used.
 */
public class AutofitTextView extends AppCompatTextView {

    private static final float MIN_TEXT_SIZE_SP = 8f;
    /**
     * Upper bound in pixels; only caller calls to setTextSize change it, never refit.
     */
    private float mMaxTextSize;
    private final TextPaint mTestPaint = new TextPaint();
    /**
     * Set while refit applies its own size, so the override below does not take that size as the
     * new maximum.
     */
    private boolean mFitting;

    public AutofitTextView(Context context) {
        this(context, null);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutofitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMaxTextSize = getTextSize();
        setSingleLine(true);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!mFitting) {
            mMaxTextSize = getTextSize();
            refit(getWidth());
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Before the first layout getWidth is 0 and refit returns at once; onSizeChanged fits the
        // text later.
        refit(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refit(w);
        }
    }

    private void refit(int viewWidth) {
        if (viewWidth <= 0 || mMaxTextSize <= 0) {
            return;
        }
        int available = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0) {
            return;
        }
        String text = getText() == null ? "" : getText().toString();
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        float size = mMaxTextSize;
        mTestPaint.set(getPaint());
        mTestPaint.setTextSize(size);
        // Example: max 40px, 200px available, text 250px wide at 40px; the size drops 1px at a
        // time until the text is at most 200px wide or minSize is reached.
        while (size > minSize && mTestPaint.measureText(text) > available) {
            size -= 1f;
            mTestPaint.setTextSize(size);
        }
        // The last step can land up to 1px below minSize, for example 17 to 16 with minSize 16.5;
        // this raises it back.
        size = Math.max(size, minSize);
        // Skips a no-op size change and the relayout it would cause.
        if (size != getTextSize()) {
            mFitting = true;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            mFitting = false;
        }
    }
}
