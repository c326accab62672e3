/*
 * Lays children out left to right and wraps to a new row when the next child would pass the right
 * edge, then sizes itself to the rows used. onMeasure lets LinearLayout measure the children.
 * initChildLayoutRectMap then computes every child's rectangle into childLayoutRectMap and counts
 * rows in lineCount. onLayout only places children at those cached rectangles, so it depends on a
 * measure pass over the same children. An optional expand view is shown only when the tags take
 * more than one row.
 */
package com.gartanix;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * 流式布局，自己实现 1排很多，或者多排。
 * 和scrollView相结合（固定死了200的scrollView）见 @see FixHeightScrollView#onMeasure(int, int)
 * 子元素 @see view_taglayout_selected_condition_line.xml
 */

public class FlowLinearLayout extends LinearLayout {

    public FlowLinearLayout(Context context) {
        super(context);
        init();
    }

    public FlowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        setOrientation(VERTICAL);
    }


    /**
     * view的measuredWidth和measuredHeight这两个属性都是在Measure后就有值，
     * Measure后只能保证view知道自己宽度多少，但是不保证view的真实位置在哪
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reset on each pass, because the wrap loop only ever increments it.
        lineCount = 1;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() == 0) {//这里需要设置，否则会空指针
            if (expandView != null) {
                // With no children the expand view is hidden and the height from super is kept.
                expandView.setVisibility(GONE);
            }
            return;
        }
        initChildLayoutRectMap();
        setMeasuredDimension();
    }

    private void setMeasuredDimension() {
        LinearLayout.LayoutParams r = getChildLayoutParams(getChildAt(0));
        // Keys run from 0 to count minus 1, so this is the last child's rectangle, which is the
        // bottom of the last row. The first child's bottom margin is added as if every child used
        // the same one.
        Rect rect = childLayoutRectMap.get(childLayoutRectMap.keySet().size() - 1);
        setMeasuredDimension(getMeasuredWidth(), rect.bottom + r.bottomMargin);
    }


    /**
     * 对于viewGroup的布局，主要是在onLayout方法中进行
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            Rect childLayoutRect = childLayoutRectMap.get(i);
            getChildAt(i).layout(childLayoutRect.left, childLayoutRect.top, childLayoutRect.right, childLayoutRect.bottom);
        }
        if (expandView != null) {//查看更多按钮
            // Posted, so the visibility change runs after this layout pass instead of inside it.
            expandView.post(new Runnable() {
                @Override
                public void run() {
                    expandView.setVisibility(lineCount > 1 ? VISIBLE : GONE);
                }
            });
        }

    }

    private View expandView;

    public void setExpandView(View expandView) {
        this.expandView = expandView;
    }

    HashMap<Integer, Rect> childLayoutRectMap = new HashMap<>();//缓存每个子View的布局位置

    int lineCount = 1;

    // 初始化每个子控件的Rect
    private void initChildLayoutRectMap() {
        childLayoutRectMap.clear();
        int curChildLeft = 0;
        int curChildTop = 0;
        int containerWidth = getMeasuredWidth();
        // Every row uses the first child's measured height, so each child is laid out with this
        // height whatever its own.
        int childHeight = getChildAt(0).getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
            int curChildLayoutStartLeft = curChildLeft + lp.leftMargin;
            int curChildLayoutStartTop = curChildTop + lp.topMargin;

            int curChildLayoutEndRight = getChildRight(curChildLeft, child);
            int curChildLayoutEndBottom = getChildBottom(childHeight, curChildTop, child);

            // Wraps only when the row already holds a child, so a child wider than the container
            // stays at the start of its row. For example, with width 300 and children 100 wide
            // with 10 margins, each takes 120. The third would end at 360, so it moves to left 0
            // of a new row and lineCount becomes 2.
            if (curChildLeft != 0 && curChildLayoutEndRight > containerWidth) {//重置下一个子View的left top
                lineCount++;
                curChildLayoutStartLeft = 0 + lp.leftMargin;
                curChildLayoutStartTop = curChildLayoutEndBottom + lp.topMargin;
                // The new row starts at the previous row's bottom, bottom margin included, which
                // was computed with the old top.
                curChildTop = curChildLayoutEndBottom;
                curChildLeft = 0;
            }
            // Recomputed because curChildLeft and curChildTop may just have been reset for a new
            // row.
            curChildLayoutEndRight = getChildRight(curChildLeft, child);
            curChildLayoutEndBottom = getChildBottom(childHeight, curChildTop, child);
            // Margins are removed, so the rectangle spans the child's measured width and the
            // shared row height.
            Rect childLayoutRect = new Rect(curChildLayoutStartLeft, curChildLayoutStartTop, curChildLayoutEndRight - lp.rightMargin, curChildLayoutEndBottom - lp.bottomMargin);
            childLayoutRectMap.put(i, childLayoutRect);
            // The next child starts just after this child's right margin.
            curChildLeft = curChildLayoutEndRight;
        }
    }

    private int getChildRight(int curChildLeft, View child) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
        return curChildLeft + lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;
    }

    private int getChildBottom(int childHeight, int curChildTop, View child) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
        // Uses the passed row height, not the child's own measured height.
        return curChildTop + lp.topMargin + childHeight + lp.bottomMargin;
    }

    /**
     * 获取子View的参数LayoutParams
     */
    private LinearLayout.LayoutParams getChildLayoutParams(View child) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
        return lp;
    }

}
