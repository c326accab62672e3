/*
 * Shows menu groups as rows of an outer RecyclerView. Each row holds a nested RecyclerView with a
 * four-column grid, backed by a SimpleMenuAdapter for that group's NavInfo list. Every row except
 * the last also shows a divider view below it. refreshData swaps in the whole list of groups and
 * redraws every row.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.model.NavInfo;

import java.util.List;

/**
 * 菜单分组的适配器
 */
public class WmsMenuAdapter extends RecyclerView.Adapter {
    private List<List<NavInfo>> mData;
    private Context mCtx;
    private LayoutInflater mInflater;

    public WmsMenuAdapter(Context ctx) {
        mCtx = ctx;
        mInflater = LayoutInflater.from(ctx);
    }

    public void refreshData(List<List<NavInfo>> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(mInflater.inflate(R.layout.adapter_wms_menu_wrap_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            // Skips binding for a missing list or a null group; that holder then keeps whatever it
            // showed before.
            if (mData != null && position < mData.size() && mData.get(position) != null) {
                ((ItemViewHolder) holder).bindData(position, mData.get(position));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        View dashIV;
        RecyclerView recyclerView;

        public ItemViewHolder(View view) {
            super(view);
            dashIV = view.findViewById(R.id.dash_iv);
            recyclerView = view.findViewById(R.id.recycler_view);
            // The grid layout manager is set once per holder, so a rebind only has to swap the
            // adapter.
            recyclerView.setLayoutManager(new GridLayoutManager(mCtx, 4));
        }

        public void bindData(int position, List<NavInfo> data) {
            // A fresh SimpleMenuAdapter is made on every bind, for the group at this position.
            recyclerView.setAdapter(new SimpleMenuAdapter(mCtx, data));
            // Example: with 3 groups, positions 0 and 1 show the divider and position 2 hides it.
            if (position == mData.size() - 1) {
                dashIV.setVisibility(View.GONE);
            } else {
                dashIV.setVisibility(View.VISIBLE);
            }
            // Stops the nested list from taking focus itself.
            recyclerView.setFocusable(false);
        }
    }
}
