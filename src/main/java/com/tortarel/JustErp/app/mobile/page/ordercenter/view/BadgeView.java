/*
 * A TextView that draws itself as a small red rounded badge with white count text and sits at
 * another view's top-right corner. init styles it once and starts it hidden. setBadgeCount shows
 * or hides it and caps the text at mMaxCount. setTargetView moves it onto a target, wrapping the
 * target in a FrameLayout when needed so the END|TOP gravity takes effect.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：红底白字的数字，显示在目标控件的右上角；数量不大于 0 时隐藏，超过上限显示“上限+”
 */
public class BadgeView extends TextView {

    /**
     * Default cap: a count of 150 shows as "99+", while 99 shows as "99".
     */
    private int mMaxCount = 99;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        // 4dp side padding with a 16dp minimum size and an 8dp corner radius makes a one-digit
        // badge a circle, and longer text stretches it into a pill.
        int padH = dip2px(4);
        setPadding(padH, 0, padH, 0);
        setMinWidth(dip2px(16));
        setMinHeight(dip2px(16));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        bg.setCornerRadius(dip2px(8));
        setBackground(bg);
        // These FrameLayout params pin the badge to the top-right, but they only work inside a
        // FrameLayout, which is why setTargetView makes sure there is one.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP);
        setLayoutParams(params);
        setVisibility(View.GONE);
    }

    public void setMaxCount(int maxCount) {
        mMaxCount = maxCount;
    }

    public void setBadgeCount(int count) {
        if (count <= 0) {
            setVisibility(View.GONE);
            return;
        }
        setText(count > mMaxCount ? mMaxCount + "+" : String.valueOf(count));
        setVisibility(View.VISIBLE);
    }

    /**
     * 把角标挂到目标控件上：目标的父布局是 FrameLayout 时直接加入；否则用一个 FrameLayout 包住目标再加入
     */
    public void setTargetView(View target) {
        // Detaching first lets a second call move the badge; adding a view that still has a parent
        // throws.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof FrameLayout) {
            parent.addView(this);
            return;
        }
        // The wrapper takes the target's slot and layout params, so the target keeps its place and
        // size in the old parent while filling the wrapper.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this);
    }

    private int dip2px(float dip) {
        // Rounds to the nearest pixel: 4dp at density 2.625 gives 10.5, plus 0.5 is 11.0, so 11px.
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }
}
