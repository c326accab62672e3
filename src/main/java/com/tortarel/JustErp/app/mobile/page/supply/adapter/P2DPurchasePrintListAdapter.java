/*
 * Feeds a RecyclerView with a header row followed by one row per purchase print entry. Each entry
 * is wrapped in a DataWrapperItem whose type field drives getItemViewType. That type makes
 * onCreateViewHolder choose the header or item layout. onBindViewHolder hands the wrapper to the
 * holder, and only ItemHolder reads its payload. Only refreshData inserts the header, so it must
 * run before appendData for the header to exist.
 */
package com.tortarel.JustErp.app.mobile.page.supply.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.supply.bean.response.P2DPurchasePrintListRespBean;
import com.tortarel.JustErp.lib.logic.adapter.DataWrapperViewHolder;
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem;

import java.util.ArrayList;
import java.util.List;

public class P2DPurchasePrintListAdapter extends RecyclerView.Adapter<DataWrapperViewHolder> {

    public static final int VIEW_TYPE_HEAD = 0; // 表头
    public static final int VIEW_TYPE_ITEM = 1; // 条目

    private Context mContext;

    /**
     * Backing list read by every adapter callback. After refreshData, position 0 is the header and
     * the beans follow in the order they were given.
     */
    private final List<DataWrapperItem> mList = new ArrayList<>();

    public P2DPurchasePrintListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Example: a list of 3 beans yields 4 rows, with the header at position 0 and the beans at
     * positions 1 to 3. With a null list only the header remains.
     */
    public void refreshData(List<P2DPurchasePrintListRespBean> list) {
        mList.clear();
        // 添加表头
        mList.add(new DataWrapperItem(VIEW_TYPE_HEAD, null));
        this.appendData(list);
        // appendData returns early on null without notifying, so the header-only state has to be
        // announced here. For a non-null list, appendData has already notified.
        if (list == null) {
            notifyDataSetChanged();
        }
    }

    /**
     * Adds rows after the existing ones without clearing them. A null list is ignored and causes
     * no refresh, while an empty list still triggers a full refresh.
     */
    public void appendData(List<P2DPurchasePrintListRespBean> list) {
        if (list == null) {
            return;
        }
        for (P2DPurchasePrintListRespBean p2DPurchasePrintListRespBean : list) {
            mList.add(new DataWrapperItem(VIEW_TYPE_ITEM, p2DPurchasePrintListRespBean));
        }
        notifyDataSetChanged();
    }

    @Override
    public DataWrapperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DataWrapperViewHolder dataWrapperViewHolder;
        switch (viewType) {
            case VIEW_TYPE_HEAD:
                dataWrapperViewHolder = new HeadHolder(LayoutInflater.from(mContext).inflate(R.layout.item_p2d_print_wave_header, parent, false));
                break;
            case VIEW_TYPE_ITEM:
            // Any unknown view type falls through to the item layout.
            default:
                dataWrapperViewHolder = new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_p2d_print_wave, parent, false));
                break;

        }
        return dataWrapperViewHolder;
    }

    @Override
    public void onBindViewHolder(DataWrapperViewHolder holder, int position) {
        holder.bindData(mList.get(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        // The stored type is VIEW_TYPE_HEAD or VIEW_TYPE_ITEM, which matches the cases handled in
        // onCreateViewHolder.
        return mList.get(position).type;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * The header holder binds no data of its own, so this class never reads the header wrapper's
     * null payload.
     */
    public class HeadHolder extends DataWrapperViewHolder {
        public HeadHolder(View itemView) {
            super(itemView);
        }
    }

    public class ItemHolder extends DataWrapperViewHolder {

        private TextView tvSerialNum;
        private TextView tvLabel;
        private TextView tvSupplierName;
        private TextView tvSkuId;

        public ItemHolder(View itemView) {
            super(itemView);
            tvSerialNum = itemView.findViewById(R.id.tv_serial_num);
            tvLabel = itemView.findViewById(R.id.tv_p2d_label);
            tvSupplierName = itemView.findViewById(R.id.tv_supplier_name);
            tvSkuId = itemView.findViewById(R.id.tv_sku_id);
        }

        @Override
        public void bindData(DataWrapperItem data, int position) {
            super.bindData(data, position);
            // The cast relies on every item-type row carrying a P2DPurchasePrintListRespBean,
            // which is the only thing appendData wraps with VIEW_TYPE_ITEM.
            P2DPurchasePrintListRespBean p2DPurchasePrintListRespBean = (P2DPurchasePrintListRespBean) data.data;
            // indexNo goes through String.valueOf so it is shown as text whatever its declared
            // type.
            tvSerialNum.setText(String.valueOf(p2DPurchasePrintListRespBean.indexNo));
            tvLabel.setText(p2DPurchasePrintListRespBean.skuSn);
            tvSupplierName.setText(p2DPurchasePrintListRespBean.supplierName);
            tvSkuId.setText(p2DPurchasePrintListRespBean.skuId);

        }
    }
}
