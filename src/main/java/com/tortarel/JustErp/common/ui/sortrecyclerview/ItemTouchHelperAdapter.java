package com.tortarel.JustErp.common.ui.sortrecyclerview;

/**
 * Callbacks that ItemTouchHelperCallback forwards to the list owner.
 */
public interface ItemTouchHelperAdapter {

    /**
     * item移动监听
     *
     * @param fromPosition
     * @param toPosition
     */
    void onMove(int fromPosition, int toPosition);

    /**
     * item滑动监听
     *
     * @param position
     */
    void onSwipe(int position);

    /**
     * Called when a drag or swipe ends and the item is released.
     */
    void onDragFinished();
}
