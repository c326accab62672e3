/*
 * Caps the height of a scroll view after the normal measure pass. With singleLine set, the height
 * becomes that of the first item inside the content container, so one row shows. setSingleLine
 * requests a new layout so the new rule applies at once.
 */
package com.gartanix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * 里面是固定死了高度200的高度
 * 动态设置最大高度代码 【android:layout_height="wrap_content"】 【scrollView.setSingleLine(true);】
 */

public class FixHeightScrollView extends ScrollView {

    public boolean singleLine = false;

    public FixHeightScrollView(Context context) {
        super(context);
    }

    public FixHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() == 0)
            return;
        int scrollHeight = getChildAt(0).getMeasuredHeight();//scrollview 的height根据内容来决定了，这里其实是实际的内容的高度。如果超过200，则就是固定的200了。否则就是当前的高度
        // The content child is cast to ViewGroup; if it has no children there is no row height to
        // use, so the height from super stays.
        if (((ViewGroup) getChildAt(0)).getChildCount() == 0)
            return;
        int childHeight = ((ViewGroup) getChildAt(0)).getChildAt(0).getMeasuredHeight();//真正要计算的高度
        if (singleLine) {
            setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), childHeight);
        } else if (scrollHeight > 200) {
            // The cap is in raw pixels. For example, content 350 tall gives 200, while content 120
            // tall keeps the height from super.
            setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), 200);
        }
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
        requestLayout();//重新测量
    }

}
