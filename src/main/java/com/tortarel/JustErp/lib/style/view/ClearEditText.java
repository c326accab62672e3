/*
 * Runs an edit box whose right compound drawable doubles as a clear button. The icon shows only
 * while the box has focus and text, or whenever it has text once needFocusChange is false. A
 * finger lift in the zone near the right edge empties the text and then calls the optional clear
 * listener. Because the view listens to its own focus and text changes, outside focus listeners
 * attach through setoOnMFocusChangeListener and are called after the icon update.
 */
package com.tortarel.JustErp.lib.style.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.tortarel.JustErp.lib.style.R;

/**
 * 带清除图标的输入框，点击右侧图标清空内容
 */
@SuppressLint("ClickableViewAccessibility")
public class ClearEditText extends MEditText implements View.OnFocusChangeListener, TextWatcher {

    private Drawable mClearDrawable;
    private boolean hasFoucs;
    View.OnClickListener onClearClickListener;


    public boolean needFocusChange = true;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }


    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        init();

    }

    private void init() {

        // Slot 2 is the right drawable; one set in XML is reused as the icon, otherwise a default
        // selector is loaded.
        mClearDrawable = getCompoundDrawables()[2];

        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.delete_selector);
        }

        mClearDrawable.setBounds(0, 0, 30, 30);

        // Overrides the 30-pixel bounds just set with dp values; at density 2 this gives (-20, 0,
        // 16, 36).
        setBounds(-10, 0, 8, 18);


        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    public void setBounds(int left, int top, int right, int bottom) {
        // Each edge is scaled by density and truncated by the int cast, so 8 at density 1.5
        // becomes 12.
        left = (int) (left * getResources().getDisplayMetrics().density);
        top = (int) (top * getResources().getDisplayMetrics().density);
        right = (int) (right * getResources().getDisplayMetrics().density);
        bottom = (int) (bottom * getResources().getDisplayMetrics().density);

        mClearDrawable.setBounds(left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {


            // The zone starts 15dp left of the right padding and counts only while the icon shows;
            // with width 300, total right padding 40, padding 10 and density 2, x from 220 to 300
            // is accepted.
            boolean touchable = (getCompoundDrawables()[2] != null) && (event.getX() > (getWidth() - getTotalPaddingRight() - getPaddingRight() - (int) (getResources().getDisplayMetrics().density * 15)))
                    && (event.getX() < (getWidth()));


            if (touchable) {
                // Emptying the text runs onTextChanged, which hides the icon when the focus rule
                // lets it update.
                this.setText("");
                if (onClearClickListener != null) {
                    onClearClickListener.onClick(this);
                }
            }
        }

        // The event still goes to the base class, so normal touch handling runs even after a
        // clear.
        return super.onTouchEvent(event);
    }

    public void setOnClearClickListener(View.OnClickListener onClearClickListener) {
        this.onClearClickListener = onClearClickListener;
    }

    public void setNeedFocusChange(boolean needFocusChange) {
        this.needFocusChange = needFocusChange;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus always hides the icon; gaining it shows the icon only if text is present.
        this.hasFoucs = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
        if (onFocusChangeListener != null)
            onFocusChangeListener.onFocusChange(v, hasFocus);
    }

    View.OnFocusChangeListener onFocusChangeListener;


    public void setoOnMFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
        this.onFocusChangeListener = onFocusChangeListener;
    }


    protected void setClearIconVisible(boolean visible) {
        // Keeps the left, top and bottom drawables and swaps only the right one.
        Drawable right = visible ? mClearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int count,
                              int after) {
        if (hasFoucs || !needFocusChange) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setShakeAnimation() {
        this.setAnimation(shakeAnimation(5));
    }


    /**
     * CycleInterpolator swings the 10-pixel shift back and forth, counts times across 1000 ms.
     */
    public static Animation shakeAnimation(int counts) {
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

}
