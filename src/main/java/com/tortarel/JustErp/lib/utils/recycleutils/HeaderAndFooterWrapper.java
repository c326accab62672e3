/*
 * Wraps an inner RecyclerView adapter so that the header views take positions 0 to headersCount-1
 * and the inner rows follow them. Each header gets its own view type, counting up from 100000.
 * onCreateViewHolder treats a view type found in the header map as a header and hands any other
 * type to the inner adapter; header holders are never bound. An observer set up in the constructor
 * forwards the inner adapter's changes, and in a grid the span lookup is replaced so that headers
 * fill a whole row.
 */
package com.tortarel.JustErp.lib.utils.recycleutils;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows header views above the rows of another adapter in the same RecyclerView. Positions of
 * the inner adapter are shifted by the number of headers; its change notifications are passed on
 * with that shift, and it is told when it is attached, so it can find its own rows.
 */
public class HeaderAndFooterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header view types start here. The inner adapter must not use values from 100000 up to 100000
     * plus the header count, or its rows would be created as headers.
     */
    private static final int BASE_ITEM_TYPE_HEADER = 100000;

    /**
     * Maps view type to header view. Keys are put in increasing order, so keyAt(position) gives
     * the type of the header at that position.
     */
    private final SparseArrayCompat<View> mHeaderViews = new SparseArrayCompat<>();
    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter mInnerAdapter;

    @SuppressWarnings("rawtypes")
    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        mInnerAdapter = adapter;
        // Each inner notification is passed on, shifted by the header count at that moment.
        // Without this observer the RecyclerView would not see inner changes. Example: with 2
        // headers, an insert at inner position 0 becomes an insert at position 2.
        mInnerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + getHeadersCount(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A moved range is reported one item at a time, each end shifted by the header
                // count.
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(fromPosition + getHeadersCount() + i, toPosition + getHeadersCount() + i);
                }
            }
        });
    }

    public void addHeaderView(View view) {
        // The key is the header count before adding plus 100000, so the first header gets 100000
        // and the second 100001. This method posts no change notification.
        mHeaderViews.put(mHeaderViews.size() + BASE_ITEM_TYPE_HEADER, view);
    }

    public int getHeadersCount() {
        return mHeaderViews.size();
    }

    private boolean isHeaderViewPos(int position) {
        return position < getHeadersCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderViewPos(position)) {
            // The header at position p has the p-th key; e.g. position 1 gives 100001.
            return mHeaderViews.keyAt(position);
        }
        // The inner adapter is asked with its own index, the position minus the header count.
        return mInnerAdapter.getItemViewType(position - getHeadersCount());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View header = mHeaderViews.get(viewType);
        if (header != null) {
            // ViewHolder is abstract, hence the empty anonymous subclass; the header view itself
            // becomes the holder's item view.
            return new RecyclerView.ViewHolder(header) {
            };
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Headers carry their own content, so nothing is bound for them.
        if (isHeaderViewPos(position)) {
            return;
        }
        mInnerAdapter.onBindViewHolder(holder, position - getHeadersCount());
    }

    @Override
    public int getItemCount() {
        return getHeadersCount() + mInnerAdapter.getItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // This is passed on first, so any span lookup the inner adapter installs while attaching
        // is the one captured as old below.
        mInnerAdapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // A header takes a whole row of a grid.
            final GridLayoutManager grid = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeaderViewPos(position)) {
                        return grid.getSpanCount();
                    }
                    // Inner rows are asked with inner positions; e.g. with 1 header, position 3
                    // asks the old lookup for position 2. With no earlier lookup, a row takes one
                    // span.
                    return old != null ? old.getSpanSize(position - getHeadersCount()) : 1;
                }
            });
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // Only the inner adapter is told; the span lookup installed on attach stays on the grid.
        mInnerAdapter.onDetachedFromRecyclerView(recyclerView);
    }
}
