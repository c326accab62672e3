/*
 * RecyclerView adapter whose rows describe errors from a send operation, one
 * ErpSendInoutResult.ErrorInoutListBean per row, showing its tracking number, order id, error
 * message and bin_id. refreshData swaps in the caller's list and redraws every row.
 * onCreateViewHolder inflates one row layout, and ItemViewHolder fills it in.
 */
package com.tortarel.JustErp.app.wms.erp.fahuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.ErpSendInoutResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 发货的时候批次提示
 */
public class ErpSendAnpiciAdapter extends RecyclerView.Adapter {

    private Context mCtx;
    private LayoutInflater mInflater;
    /**
     * After refreshData this holds the caller's list itself, not a copy.
     */
    private List<ErpSendInoutResult.ErrorInoutListBean> mData = new ArrayList<>();

    public ErpSendAnpiciAdapter(Context ctx) {
        this.mCtx = ctx;
        this.mInflater = LayoutInflater.from(ctx);
    }

    /**
     * A non-null list replaces the held reference, while null empties the current list instead;
     * either way notifyDataSetChanged redraws the whole list.
     */
    public void refreshData(List<ErpSendInoutResult.ErrorInoutListBean> list) {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        if (list != null) {
            mData = list;
        } else {
            mData.clear();
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(mInflater.inflate(R.layout.adapter_erp_inout_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates ItemViewHolder, so this check always passes.
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bindData(position, mData.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView expressNo;
        TextView tvOId;
        TextView errorMsg;
        TextView tvNumber;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            expressNo = itemView.findViewById(R.id.express_no);
            tvOId = itemView.findViewById(R.id.tv_o_id);
            errorMsg = itemView.findViewById(R.id.error_msg);
            tvNumber = itemView.findViewById(R.id.tv_number);
        }

        public void bindData(int position, ErpSendInoutResult.ErrorInoutListBean itemBean) {
            // A null entry leaves the recycled row showing whatever values it had before.
            if (itemBean == null) {
                return;
            }
            expressNo.setText(itemBean.l_id);
            tvOId.setText(itemBean.o_id);
            errorMsg.setText(itemBean.error_message);
            // String.valueOf turns bin_id into text; an int passed straight to setText would be
            // read as a string resource id.
            tvNumber.setText(String.valueOf(itemBean.bin_id));
        }
    }
}
