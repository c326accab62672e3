/*
 * Receives row moves, swipes and the end of a drag from a touch helper.
 */
package com.tortarel.JustErp.app.wms.customview.sortrecyclerview;

public interface ItemTouchHelperAdapter {

    void onMove(int fromPosition, int toPosition);

    void onSwipe(int position);

    void onDragFinished();
}
