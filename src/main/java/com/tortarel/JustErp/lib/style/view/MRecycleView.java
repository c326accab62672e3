package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that is as tall as all its items and does not scroll by itself, for use inside a
 * scrolling parent.
 */
public class MRecycleView extends RecyclerView {

    public MRecycleView(Context context) {
        this(context, null);
    }

    public MRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setNestedScrollingEnabled(false);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, expandSpec);
    }
}
