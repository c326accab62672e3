/*
 * Shows the SKU lines of one allocation as rows in a RecyclerView, each with a picture, SKU id,
 * item id, property values and two quantities. The adapter keeps its own list, filled by setData,
 * and each SkuViewHolder reads its row from that list by position when bound. A tap on a row hands
 * that row's SkuInfo to the registered listener, if one is set.
 */
package com.tortarel.JustErp.app.wms.erp.allocate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.BaseViewHolder;
import com.tortarel.JustErp.app.wms.erp.allocate.model.AllocateBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;

public class AllocSubSkuAdapter extends RecyclerView.Adapter<AllocSubSkuAdapter.SkuViewHolder> {
    private LayoutInflater mInflater;
    private Context mCtx;
    /**
     * Owned list that setData refills; the field is never replaced, so it is never null.
     */
    private List<AllocateBean.SkuInfo> mData = new ArrayList<>();

    public interface OnItemClickListener {
        void onItemClick(AllocateBean.SkuInfo info);
    }

    /**
     * Optional, and read only when a click happens, so a listener set after binding still receives
     * later clicks.
     */
    private OnItemClickListener onItemClickListener;

    public AllocSubSkuAdapter(Context ctx) {
        mCtx = ctx;
        mInflater = LayoutInflater.from(ctx);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Copies the given items into the owned list instead of keeping the caller's reference, so
     * later changes to the caller's list do not show until setData is called again. Null or an
     * empty list leaves zero rows, and every row is redrawn afterwards.
     */
    public void setData(List<AllocateBean.SkuInfo> data) {
        mData.clear();
        if (data != null && !data.isEmpty()) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public SkuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SkuViewHolder(mInflater.inflate(R.layout.adapter_alloc_sku_item_layout, parent,
            false));
    }

    @Override
    public void onBindViewHolder(SkuViewHolder holder, int position) {
        if (holder != null) {
            holder.bindData(mCtx, position);
        }
    }

    @Override
    public int getItemCount() {
        return mData == null || mData.isEmpty() ? 0 : mData.size();
    }

    public class SkuViewHolder extends BaseViewHolder {
        ImageView itemPic;
        TextView itemSkuId;
        TextView itemIid;
        TextView itemPropertiesValue;
        TextView itemQty;
        TextView itemIoQty;

        public SkuViewHolder(View itemView) {
            super(itemView);

            itemPic = itemView.findViewById(R.id.item_pic);
            itemSkuId = itemView.findViewById(R.id.item_sku_id);
            itemIid = itemView.findViewById(R.id.item_iid);
            itemPropertiesValue = itemView.findViewById(R.id.item_properties_value);
            itemQty = itemView.findViewById(R.id.item_qty);
            itemIoQty = itemView.findViewById(R.id.item_io_qty);
        }

        @Override
        public void bindData(Context mContext, int position) {
            super.bindData(mContext, position);
            AllocateBean.SkuInfo bean = mData.get(position);

            // The picture is loaded with the adapter's context rather than the one passed to
            // bindData.
            ImageLoaderManager.loadImage(mCtx, bean.Pic, itemPic);

            itemSkuId.setText(bean.SkuId);
            itemIid.setText(bean.Iid);
            itemPropertiesValue.setText(bean.PropertiesValue);
            // The counted quantity comes from Rqty and the allocation quantity from Qty, each
            // formatted by DecimalUtil behind a fixed label.
            itemIoQty.setText("点数数量：" + DecimalUtil.getShowBigDecimal(bean.Rqty));
            itemQty.setText("调拨数量：" + DecimalUtil.getShowBigDecimal(bean.Qty));

            // A new listener is set on every bind so it captures the bean for the current
            // position; a recycled view never reports the item it showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(bean);
                    }
                }
            });

        }
    }
}
