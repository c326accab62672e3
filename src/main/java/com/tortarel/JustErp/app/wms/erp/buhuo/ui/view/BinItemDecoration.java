/*
 * Paints 1-pixel black borders over a RecyclerView's visible children after they are drawn, inside
 * each child's bounds. In a grid, every cell gets right and bottom edges, first-row cells also get
 * a top edge, and first-column cells a left edge, so neighbours share one line. In a list, every
 * item except the last gets a bottom line.
 */
package com.tortarel.JustErp.app.wms.erp.buhuo.ui.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class BinItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Border thickness in canvas pixels.
     */
    int space = 1;
    /**
     * Overwritten with the grid's span count on each grid draw pass; 3 is only the starting value.
     */
    int SPAN_COUNT = 3;
    private Paint dividerPaint = new Paint();

    public BinItemDecoration() {
        dividerPaint.setColor(Color.BLACK);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        final int childCount = parent.getChildCount();
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        float left, right, top, bottom;
        // GridLayoutManager extends LinearLayoutManager, so this test must come first or grids
        // would get list dividers.
        if (layoutManager instanceof GridLayoutManager) {
            SPAN_COUNT = ((GridLayoutManager)layoutManager).getSpanCount();
            for (int mChildIndex = 0; mChildIndex < childCount; mChildIndex++) {
                View view = parent.getChildAt(mChildIndex);
                int position = parent.getChildAdapterPosition(view);

                left = view.getLeft();
                right = view.getRight();
                top = view.getTop();
                bottom = view.getBottom();

                // 左上边框
                if (position < SPAN_COUNT) {
                    // 首行
                    c.drawRect(left, top, right, top + space, dividerPaint);
                }
                // Position modulo span count is taken as the column: with 3 spans, positions 0, 3
                // and 6 get a left edge, while 4 gets only right and bottom.
                if (position % SPAN_COUNT == 0) {
                    // 左边第一
                    c.drawRect(left, top, left + space, bottom, dividerPaint);
                }

                // 右下边框
                c.drawRect(right - space, top, right, bottom, dividerPaint);
                c.drawRect(left, bottom - space, right, bottom, dividerPaint);
            }
        }else if(layoutManager instanceof LinearLayoutManager){
            for (int mChildIndex = 0; mChildIndex < childCount; mChildIndex++) {
                View view = parent.getChildAt(mChildIndex);
                int position = parent.getChildAdapterPosition(view);

                left = view.getLeft();
                right = view.getRight();
                top = view.getTop();
                bottom = view.getBottom();
                // Checks against the adapter's total count, so only the list's final item skips
                // the divider, not merely the last visible child.
                if (position < state.getItemCount()-1) {
                    c.drawRect(left, bottom - space, right, bottom, dividerPaint);
                }
            }
        }

    }
}
