/*
 * A GridView whose onMeasure asks for an AT_MOST height far larger than any screen. The grid
 * therefore reports the full height of all its rows, and a scrolling parent can show every item
 * without the grid scrolling on its own.
 */
package com.tortarel.JustErp.app.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在可滚动页面里的网格：按全部条目的高度测量，不自己滚动
 */
public class DefinedGridView extends GridView {

    public DefinedGridView(Context context) {
        super(context);
    }

    public DefinedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefinedGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps its mode in the top two bits, so a size must fit in the low 30 bits.
        // Integer.MAX_VALUE >> 2 is the largest size that can be packed.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
