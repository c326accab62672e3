/*
 * Shows a RecyclerView list of rows, each pairing an express number (l_id) with its error message
 * from an ErpSendInoutResult.ErrorInoutListBean. The owner pushes data through refreshData, which
 * swaps or clears the backing list and redraws. onCreateViewHolder inflates one row layout, and
 * onBindViewHolder hands the item at each position to ItemViewHolder.bindData.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.ErpSendInoutResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 大量异常处理适配器
 */
public class ErpSendAnpiciAdapter extends RecyclerView.Adapter {
    private List<ErpSendInoutResult.ErrorInoutListBean> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mCtx;

    public ErpSendAnpiciAdapter(Context mCtx) {
        this.mCtx = mCtx;
        mInflater = LayoutInflater.from(mCtx);
    }

    /**
     * Keeps the passed list object itself rather than a copy, so later changes the caller makes to
     * it show at the next redraw. A null argument empties whichever list is currently held.
     */
    public void refreshData(List<ErpSendInoutResult.ErrorInoutListBean> l) {
        if(mData == null) {
            mData = new ArrayList<ErpSendInoutResult.ErrorInoutListBean>();
        }
        if(l != null) {
            mData = l;
        }else {
            mData.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(mInflater.inflate(R.layout.adapter_erp_inout_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bindData(position, mData.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView expressNo, errorMsg;

        public ItemViewHolder(View view) {
            super(view);
            expressNo = (TextView) view.findViewById(R.id.express_no);
            errorMsg = (TextView) view.findViewById(R.id.error_msg);
        }

        public void bindData(int position, ErpSendInoutResult.ErrorInoutListBean info){
            // A null entry leaves the row's texts unchanged, so a recycled holder keeps what it
            // showed before.
            if(info == null) return;
            expressNo.setText(info.l_id);
            errorMsg.setText(info.error_message);
        }
    }
}
