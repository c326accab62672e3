// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served): only the members this app calls.
// The library's load-more row comes from its own layout resource; this stand-in builds the row in code.
package com.chad.library.adapter.base.loadmore;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class LoadMoreView {
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private int mLoadMoreStatus = STATUS_DEFAULT;
    private boolean mLoadMoreEndGone = false;

    public void setLoadMoreStatus(int loadMoreStatus) {
        this.mLoadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return mLoadMoreStatus;
    }

    public final void setLoadMoreEndGone(boolean loadMoreEndGone) {
        this.mLoadMoreEndGone = loadMoreEndGone;
    }

    public final boolean isLoadEndMoreGone() {
        return mLoadMoreEndGone;
    }

    /** Builds the footer row that holds the loading, failed and end views. */
    public abstract View createView(ViewGroup parent);

    protected abstract View getLoadingView(View root);

    protected abstract View getLoadFailView(View root);

    protected abstract View getLoadEndView(View root);

    /** Shows the state view that matches the current status. */
    public void convert(BaseViewHolder holder) {
        View root = holder.itemView;
        getLoadingView(root).setVisibility(mLoadMoreStatus == STATUS_LOADING ? View.VISIBLE : View.GONE);
        getLoadFailView(root).setVisibility(mLoadMoreStatus == STATUS_FAIL ? View.VISIBLE : View.GONE);
        View end = getLoadEndView(root);
        end.setVisibility(mLoadMoreStatus == STATUS_END && !mLoadMoreEndGone ? View.VISIBLE : View.GONE);
    }
}
