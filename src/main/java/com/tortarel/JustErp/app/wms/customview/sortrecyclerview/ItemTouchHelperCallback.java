/*
 * Connects RecyclerView's ItemTouchHelper to an ItemTouchHelperAdapter. Drag and swipe stay off
 * unless the three-argument constructor or the setters turn them on. The allowed directions come
 * from the list's layout manager. Each move, each swipe and each return to idle is passed on to
 * the adapter, using adapter positions.
 */
package com.tortarel.JustErp.app.wms.customview.sortrecyclerview;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;
    /**
     * Read by ItemTouchHelper through isLongPressDragEnabled, so a change through the setter
     * applies to the next long press.
     */
    private boolean isCanDrag = false;
    private boolean isCanSwipe = false;

    public ItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;

    }

    public ItemTouchHelperCallback(ItemTouchHelperAdapter adapter, boolean canDrag, boolean canSwipe) {
        mAdapter = adapter;
        isCanDrag = canDrag;
        isCanSwipe = canSwipe;

    }

    public void setDragEnable(boolean canDrag) {
        isCanDrag = canDrag;
    }

    public void setSwipeEnable(boolean canSwipe) {
        isCanSwipe = canSwipe;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return isCanDrag;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return isCanSwipe;
    }

    /**
     * Grids may drag in all four directions and never swipe. Linear lists drag along their scroll
     * axis and swipe across it; a vertical list, for example, drags UP|DOWN and swipes LEFT|RIGHT.
     * Any other layout manager gets 0, which allows no movement at all.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else if (manager instanceof LinearLayoutManager) {
            final int orientation = ((LinearLayoutManager) manager).getOrientation();
            int dragFlags = 0;
            int swipeFlags = 0;
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else if (orientation == LinearLayoutManager.VERTICAL) {
                swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
            return makeMovementFlags(dragFlags, swipeFlags);
        }
        return 0;
    }


    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        mAdapter.onMove(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true reports the move as done once the adapter's onMove has run.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onSwipe(viewHolder.getAdapterPosition());
    }


    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);

        // IDLE is reported when the held item is released, so onDragFinished runs after a swipe as
        // well as after a drag.
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            mAdapter.onDragFinished();
        }
    }

}
