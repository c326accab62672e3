/*
 * Connects ItemTouchHelper gestures to an ItemTouchHelperAdapter. The helper asks this callback
 * which gestures and directions are allowed, then reports moves, swipes and the return to idle,
 * which are passed on as adapter positions. Drag and swipe stay off unless the three-argument
 * constructor or the setters turn them on. limitLast keeps the final item fixed.
 */
package com.tortarel.JustErp.common.ui.sortrecyclerview;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;
    private boolean isCanDrag = false;
    private boolean isCanSwipe = false;
    /**
     * When true, the item at the last adapter position can't be dragged or swiped, and no item can
     * be dropped onto it.
     */
    private boolean isLimitLast = false;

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

    public void setLimitLast(boolean limitLast) {
        isLimitLast = limitLast;
    }

    /**
     * item是否支持长按拖动
     *
     * @return
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return isCanDrag;
    }

    /**
     * item是否支持滑动
     *
     * @return
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return isCanSwipe;
    }

    /**
     * 设置支持的拖动和滑动方向
     *
     * @param recyclerView
     * @param viewHolder
     * @return
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (isLimitLast) {
            if (viewHolder.getAdapterPosition() == recyclerView.getAdapter().getItemCount() - 1) {
                return 0;
            }
        }


        // GridLayoutManager extends LinearLayoutManager, so it has to be tested first or grids
        // would get the linear flags; grids may drag in all four directions and never swipe.
        if (layoutManager instanceof GridLayoutManager) {
            final int dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlag, 0);
        } else if (layoutManager instanceof LinearLayoutManager) {
            final int linearLayoutManager = ((LinearLayoutManager) layoutManager).getOrientation();
            int dragFlag = 0;
            int swipFlag = 0;
            // Drag runs along the scrolling axis and swipe across it, e.g. a vertical list drags
            // up/down and swipes left/right.
            if (linearLayoutManager == LinearLayoutManager.HORIZONTAL) {
                swipFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                dragFlag = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else if (linearLayoutManager == LinearLayoutManager.VERTICAL) {
                swipFlag = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
            return makeMovementFlags(dragFlag, swipFlag);
        }
        // Any other layout manager gets no gestures.
        return 0;
    }

    /**
     * 当Item被拖动时候，回调此方法
     *
     * @param recyclerView
     * @param viewHolder
     * @param target
     * @return
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Refusing a move into or out of the last position stops a dragged item from swapping with
        // it, so its index never changes.
        if (isLimitLast) {
            if (viewHolder.getAdapterPosition() == recyclerView.getAdapter().getItemCount() - 1) {
                return false;
            }

            if (target.getAdapterPosition() == recyclerView.getAdapter().getItemCount() - 1) {
                return false;
            }
        }
        // Returning true tells ItemTouchHelper the view holder now sits at the target position.
        mAdapter.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    /**
     * 当Item被滑动时候，回调此方法
     *
     * @param viewHolder
     * @param swipeDir
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        mAdapter.onSwipe(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);

        // Idle is reported when any drag or swipe ends, so onDragFinished also fires after a
        // swipe; the super call keeps the helper's default handling.
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            mAdapter.onDragFinished();
        }
    }
}
