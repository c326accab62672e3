package com.tortarel.JustErp.lib.style.view.pulltoRefleshView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView for PullToRefreshLayout. It can also report its vertical scroll position in pixels
 * (how far the list content has moved up) to an OnScrollListener.
 */
public class PullableListView extends ListView {

    public interface OnScrollListener {
        void onScroll(int SY, int oldSY);
    }

    private OnScrollListener mOnScrollListener;
    private int mLastScrollY = 0;

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /**
     * True when the list shows its top (or is empty): pulling down may start a refresh.
     */
    public boolean canPullDown() {
        if (getCount() == 0) {
            return true;
        }
        View first = getChildAt(0);
        return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= getPaddingTop();
    }

    /**
     * True when the list shows its last row completely (or is empty): pulling up may load more.
     */
    public boolean canPullUp() {
        if (getCount() == 0) {
            return true;
        }
        View last = getChildAt(getChildCount() - 1);
        return getLastVisiblePosition() == getCount() - 1 && last != null
                && last.getBottom() <= getHeight() - getPaddingBottom();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        reportScroll();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        reportScroll();
    }

    private void reportScroll() {
        if (mOnScrollListener == null || getChildCount() == 0) {
            return;
        }
        View first = getChildAt(0);
        // rows above the first visible one are taken to be as tall as it
        int scrollY = getFirstVisiblePosition() * first.getHeight() - first.getTop() + getPaddingTop();
        if (scrollY != mLastScrollY) {
            int old = mLastScrollY;
            mLastScrollY = scrollY;
            mOnScrollListener.onScroll(scrollY, old);
        }
    }
}
