/*
 * RecyclerView adapter that shows a table of LookSeedTableModel rows, each with an index, a count
 * and its size strings laid out two per line inside a nested LinearLayout. onBindViewHolder
 * rebuilds the size lines on every bind, and each ViewHolder remembers the position it was last
 * bound to. Clicks and long clicks on a row go through that stored position to an optional
 * OnRecyclerViewListener. updateData replaces the list reference and redraws every row.
 */
package com.tortarel.JustErp.app.wms.erp.pick.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.LookSeedTableModel;

import java.util.List;

/**
 * @Title ErpLookSkuSeedTableAdapter:sku表格adapter
 */
public class ErpLookSkuSeedTableAdapter extends RecyclerView.Adapter {
    // 数据集合
    private List<LookSeedTableModel> mData;
    // 环境
    private Context mContext;

    private String TAG = "SkuSeedTableAdapter";

    public ErpLookSkuSeedTableAdapter(List<LookSeedTableModel> data, Context context) {
        this.mData = data;

        this.mContext = context;
    }
    /**
     * Optional callback; while it is null, clicks do nothing and long clicks return false, so the
     * event is not consumed.
     */
    private OnRecyclerViewListener onRecyclerViewListener;
    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    public interface OnRecyclerViewListener {
        void onItemClick(int position,View arg1);
        boolean onItemLongClick(int position);
    }

    /**
     * 删除原有数据，更新新数据
     *
     * @param datas
     */
    public void updateData(List<LookSeedTableModel> datas) {
        // The list is held by reference, so later changes to it show only after another notify
        // call.
        this.mData = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_erp_lookseed_table, parent,
                false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder mHolder = (ViewHolder) holder;
        final LookSeedTableModel entity = mData.get(position);
        // Stored so the click handlers report the position from the most recent bind of this
        // holder.
        mHolder.position = position;
        mHolder.index.setText(entity.index + "");
        mHolder.count.setText(entity.count + "");
        // Recycled holders still carry size lines from their previous entity, so they are cleared
        // before rebuilding, or the lines would pile up.
        mHolder.sizeContent.removeAllViews();
        // Steps by two so each pass fills one line with a pair, e.g. sizes [S, M, L] give lines
        // (S, M) and (L, blank).
        for (int i = 0; i < entity.size.size(); i = i + 2) {
            if (i % 2 == 0) {
                View itemview = LayoutInflater.from(mContext).inflate(R.layout.item_erp_lookseed_size, null);
                TextView leftSize = itemview.findViewById(R.id.leftSizeItem);
                TextView rightSize = itemview.findViewById(R.id.rightSizeItem);

                leftSize.setText(entity.size.get(i));
                // With an odd number of sizes the last line has no partner, so its right cell is
                // set to an empty string.
                if (i+1<entity.size.size()) {
                    rightSize.setText(entity.size.get(i+1));

                }else{

                    rightSize.setText("");
                }
                // Passing the current child count appends at the end, so the lines keep the list
                // order.
                mHolder.sizeContent.addView(itemview, mHolder.sizeContent.getChildCount());
            }


        }


    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty table instead of throwing.
        return mData == null ? 0 : mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{
        TextView index;
        TextView count;
        LinearLayout sizeContent;
        /**
         * Position captured in onBindViewHolder and read by onClick and onLongClick.
         */
        int position;
        public ViewHolder(View itemView) {
            super(itemView);
            index = itemView.findViewById(R.id.leftIndex);
            count = itemView.findViewById(R.id.countValue);
            sizeContent = itemView.findViewById(R.id.sizeContent);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onRecyclerViewListener != null) {
                onRecyclerViewListener.onItemClick(position, v);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (onRecyclerViewListener != null) {
                return onRecyclerViewListener.onItemLongClick(position);
            }
            // Without a listener the long click is left unhandled, so other handlers still see it.
            return false;
        }
    }
}
