/*
 * Limits a ScrollView's measured height. After normal measuring, single-line mode sets the height
 * to that of the first row inside the child container; otherwise the height is capped at 200
 * pixels when the content is taller. The first child must be a ViewGroup. setSingleLine switches
 * the mode and requests a new layout.
 */
package com.tortarel.JustErp.app.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class FixHeightScrollView extends ScrollView {

    public FixHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixHeightScrollView(Context context) {
        super(context);
    }

    public boolean singleLine = false;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        if (getChildCount() == 0) {
            return;
        }
        // Full height of the content container, used to compare against the 200-pixel cap.
        int h = getChildAt(0).getMeasuredHeight();
        // 子容器为空时不处理
        if (((ViewGroup) getChildAt(0)).getChildCount() == 0) {
            return;
        }
        // 第一行高度
        int firstLineHeight = ((ViewGroup) getChildAt(0)).getChildAt(0).getMeasuredHeight();

        // 单行显示
        if (singleLine) {
            // The width takes the spec size, and the height is only the first row, so rows after
            // it are scrolled out of view.
            setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), firstLineHeight);
        } else if (h > 200) {
            setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), 200);
        }
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
        requestLayout();
    }
}
