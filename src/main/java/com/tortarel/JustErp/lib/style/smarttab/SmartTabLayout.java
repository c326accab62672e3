/*
 * Builds a horizontally scrolling row of tab labels, one per page of a ViewPager's adapter, and
 * keeps the row in step with the pager. setViewPager swaps the page-change listener and rebuilds
 * the tabs through populateTabs. Each scroll callback then passes the page index and fraction to
 * TabStrip, which redraws an underline blended between two tabs, and to scrollToTab, which scrolls
 * this view to keep the moving tab centred. A page selection recolours the labels through
 * updateSelected, and a tap on a label sets the pager's current item, which fires those same
 * callbacks.
 */
package com.tortarel.JustErp.lib.style.smarttab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Scrollable tab strip for a ViewPager: one tab per page titled by the adapter's page title, an
 * underline under the current page that follows swipes, and a tap on a tab selects its page.
 */
public class SmartTabLayout extends HorizontalScrollView {

    /**
     * Shared by the selected tab text and the underline paint in TabStrip.
     */
    private static final int SELECTED_COLOR = Color.parseColor("#FF5000");
    private static final int NORMAL_COLOR = Color.DKGRAY;

    /**
     * The only child of this scroll view; tabs are added in page order, so child index i is page
     * i.
     */
    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    /**
     * Kept so the next setViewPager call can remove it; otherwise a replaced pager would still
     * drive this strip.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least this view's width so weighted tabs can spread across it
        // when they fit.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        // Must run before mViewPager is overwritten, because the old pager is only reachable
        // through it.
        if (mViewPager != null && mPageChangeListener != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        // Tabs are cleared even when the new pager is null or has no adapter, which leaves an
        // empty strip.
        mTabStrip.removeAllViews();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mTabStrip.onPageScrolled(position, positionOffset);
                // Scrolling follows the fractional offset, so the strip glides with the swipe
                // instead of jumping on selection.
                scrollToTab(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                updateSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        viewPager.addOnPageChangeListener(mPageChangeListener);
        populateTabs();
    }

    /**
     * Needs a non-null mViewPager with an adapter, as checked in setViewPager. Tabs are built
     * once, so later changes to the adapter's page count show only after setViewPager is called
     * again.
     */
    private void populateTabs() {
        PagerAdapter adapter = mViewPager.getAdapter();
        int pad = dp(16);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            // A null title becomes an empty label, so the tab still exists and stays clickable.
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, 0, pad, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the captured position, because the click runs long after the loop
                    // variable has moved on.
                    mViewPager.setCurrentItem(position);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            mTabStrip.addView(tab, lp);
        }
        // Attaching fires no page callback, so colours and underline are synced to the current
        // page by hand.
        updateSelected(mViewPager.getCurrentItem());
        mTabStrip.onPageScrolled(mViewPager.getCurrentItem(), 0);
    }

    private void updateSelected(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View child = mTabStrip.getChildAt(i);
            // Selected state is also set so that state-based drawables on the tab can react.
            child.setSelected(i == position);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
            }
        }
    }

    /**
     * Example: tab left 300, tab width 100, offset 0.5, view width 400 gives x = 300 + 50 - 150 =
     * 200. A negative x, near the first tab, is clamped to 0.
     */
    private void scrollToTab(int position, float offset) {
        View tab = mTabStrip.getChildAt(position);
        // No child at this index, for example when there are no tabs yet, leaves nothing to scroll
        // to.
        if (tab == null) {
            return;
        }
        int x = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
        scrollTo(Math.max(0, x), 0);
    }

    /**
     * Truncates to whole pixels; 16dp at density 2.0 gives 32px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Row of tabs that draws the underline of the current (and, while swiping, next) tab.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int mIndicatorHeight;
        /**
         * Page index and fraction from the last scroll callback; onDraw reads them.
         */
        private int mPosition;
        private float mOffset;

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // LinearLayout skips onDraw by default, so without this the underline would never be
            // drawn.
            setWillNotDraw(false);
            mPaint.setColor(SELECTED_COLOR);
            mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                    getResources().getDisplayMetrics());
        }

        void onPageScrolled(int position, float offset) {
            mPosition = position;
            mOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(mPosition);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            // Null on the last page, where the underline stays under one tab.
            View next = getChildAt(mPosition + 1);
            if (next != null && mOffset > 0) {
                // Linear blend: tab 0 spans 0–100, tab 1 spans 100–250, offset 0.4 gives left 40
                // and right 160.
                left += (next.getLeft() - left) * mOffset;
                right += (next.getRight() - right) * mOffset;
            }
            // Bar mIndicatorHeight pixels tall along the strip's bottom edge.
            canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mPaint);
        }
    }
}
