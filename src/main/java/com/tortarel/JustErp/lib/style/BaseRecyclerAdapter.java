package com.tortarel.JustErp.lib.style;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for one row layout: it inflates layoutId for every row and hands each item to
 * bindData together with a RecyclerViewHolder.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    protected List<T> mData = new ArrayList<>();
    protected Context mContext;
    protected LayoutInflater mInflater;
    private final int mLayoutId;

    public BaseRecyclerAdapter(Context context, int layoutId) {
        mContext = context;
        mLayoutId = layoutId;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Taken here, not in the constructor: an adapter made as an activity's field exists before the activity has its services.
        if (mInflater == null) mInflater = LayoutInflater.from(parent.getContext());
        View view = mInflater.inflate(mLayoutId, parent, false);
        return new RecyclerViewHolder(mContext, view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        bindData(holder, position, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public abstract void bindData(RecyclerViewHolder holder, int position, T item);

    public List<T> getmData() {
        return mData;
    }

    public T getDataByPosition(int position) {
        return mData.get(position);
    }

    /**
     * Replaces the rows with a copy of list (null leaves the adapter empty) and redraws.
     */
    public void clearAndAddList(List<? extends T> list) {
        mData.clear();
        if (list != null) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds list after the current rows and redraws.
     */
    public void appendList(List<? extends T> list) {
        if (list != null) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clearList() {
        mData.clear();
        notifyDataSetChanged();
    }
}
