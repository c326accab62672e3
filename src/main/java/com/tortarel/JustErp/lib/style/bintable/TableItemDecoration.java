/*
 * Draws one-pixel black borders over the RecyclerView's children after they are drawn. In a grid,
 * each cell draws its right and bottom edges, cells in the first row add a top edge, and cells in
 * the first column add a left edge, so every shared edge is painted once and the cells form a
 * closed table. In a plain linear list, it draws a line under each item except the last.
 */
package com.tortarel.JustErp.lib.style.bintable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class TableItemDecoration extends RecyclerView.ItemDecoration {
    //分割线宽度
    int space=1;
    int SPAN_COUNT=3;

    private Paint dividerPaint;

    public TableItemDecoration() {
        super();
        dividerPaint = new Paint();
        dividerPaint.setColor(Color.BLACK);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        //画分割线
        int childcosts = parent.getChildCount();
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Checked before LinearLayoutManager because GridLayoutManager extends it. The span count
        // is reread on each draw so that a changed column count is picked up.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager= (GridLayoutManager) layoutManager;
            SPAN_COUNT=gridLayoutManager.getSpanCount();

            SPAN_COUNT = ((GridLayoutManager) layoutManager).getSpanCount();
            for (int i = 0; i < childcosts; i++) {
                View child = parent.getChildAt(i);
                //获取该item的位置
                int itemPosition = parent.getChildAdapterPosition(child);
                float left = child.getLeft();
                float right = child.getRight();
                float top = child.getTop();
                float bottom = child.getBottom();
                // With 3 spans, position 1 is in the first row and gets a top edge, position 3
                // starts a row and gets a left edge, and position 4 gets only its right and bottom
                // edges.
                if (itemPosition < SPAN_COUNT) {
                    c.drawRect(left, top, right, top + space, dividerPaint);
                }
                if ((itemPosition % SPAN_COUNT) == 0) {
                    c.drawRect(left, top, left + space, bottom, dividerPaint);
                }
                // Every cell draws its right and bottom edges inside its own bounds, space pixels
                // thick. BinTableView pads the last row so these edges run across the full table
                // width.
                c.drawRect(right-space, top, right, bottom, dividerPaint);
                c.drawRect(left, bottom - space, right, bottom, dividerPaint);
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            for (int i = 0; i < childcosts; i++) {
                View child = parent.getChildAt(i);
                //获取该item的位置
                int itemPosition = parent.getChildAdapterPosition(child);
                float left = child.getLeft();
                float right = child.getRight();
                float top = child.getTop();
                float bottom = child.getBottom();
                // Draws a bottom line for each cell whose adapter position is below the item
                // count minus one.
                if(itemPosition < state.getItemCount()-1) {
                    c.drawRect(left, bottom - space, right, bottom, dividerPaint);
                }
            }
        }
    }
}
