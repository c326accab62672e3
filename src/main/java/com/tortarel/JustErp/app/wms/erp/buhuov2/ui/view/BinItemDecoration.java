/*
 * Draws thin black grid lines over RecyclerView children after they are drawn, without reserving
 * any item offsets. In a grid, every cell draws its right and bottom edges, and only the first row
 * and first column add top and left edges, so each shared edge is drawn once. In a plain list,
 * each item except the adapter's last gets a bottom line.
 */
package com.tortarel.JustErp.app.wms.erp.buhuov2.ui.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class BinItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Line thickness in canvas pixels; every line is drawn inside the child's own bounds.
     */
    int space = 1;
    int SPAN_COUNT = 3;
    private Paint dividerPaint;

    public BinItemDecoration() {
        dividerPaint = new Paint();
        dividerPaint.setColor(Color.BLACK);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int childCount = parent.getChildCount();
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so this check must come first or grids
        // would get list dividers.
        if (layoutManager instanceof GridLayoutManager) {//先判断布局管理起是GridLayoutManager还是LinearLayoutManager
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            SPAN_COUNT = gridLayoutManager.getSpanCount();//通过布局管理器获取Span（列）的个数
            for (int i = 0; i < childCount; i++) {//开始遍历

                View view = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(view);//每一个View对应的position
                float left = view.getLeft();
                float right = view.getRight();
                float top = view.getTop();
                float bottom = view.getBottom();
                // With 3 spans and single-span items, positions 0–2 get a top line and positions
                // 0, 3 and 6 get a left line.
                if (position < SPAN_COUNT)
                    c.drawRect(left, top, right, top + space, dividerPaint);//第一行画上边
                if (position % SPAN_COUNT == 0)
                    c.drawRect(left, top, left + space, bottom, dividerPaint);//第一列画左边

                c.drawRect(right - space, top, right, bottom, dividerPaint);//画右边
                c.drawRect(left, bottom - space, right, bottom, dividerPaint);//画下边
            }

        } else if (layoutManager instanceof LinearLayoutManager) {
            for (int i = 0; i < childCount; i++) {//开始遍历

                View view = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(view);//每一个View对应的position
                float left = view.getLeft();
                float right = view.getRight();
                view.getTop();
                float bottom = view.getBottom();
                // Counts the whole adapter rather than the attached children, so only the
                // adapter's final item skips its divider.
                if (position < state.getItemCount() - 1)
                    c.drawRect(left, bottom - space, right, bottom, dividerPaint);//画下边
            }
        }

    }
}
