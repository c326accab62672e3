/*
 * Shows a list of SkuInfo records, each with picture, SKU id, quantity, item id with property
 * values and name, plus a delete button. The list is held by reference: refreshData(list) swaps
 * it, while getData and refreshData() let a caller edit the same list and then redraw. The adapter
 * never removes rows itself; a delete tap only reports the SKU id to the listener, which has to
 * change the list and call refreshData for the row to go away.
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
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader;

import java.util.List;

public class AllocateSkuListAdapter extends RecyclerView.Adapter {

    private Context mCtx;
    /**
     * Null until the first refreshData(list), and counted as zero rows meanwhile.
     */
    private List<SkuInfo> mData = null;
    private LayoutInflater mInflater;

    public interface OnDeleteListener {
        void onDelete(String skuId);
    }

    private OnDeleteListener onDeleteListener;

    public AllocateSkuListAdapter(Context ctx) {
        this.mCtx = ctx;
        mInflater = LayoutInflater.from(mCtx);
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public void refreshData(List<SkuInfo> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so edits by the caller change what the adapter shows at
     * the next redraw.
     */
    public List<SkuInfo> getData() {
        return mData;
    }

    /**
     * Redraws after the caller has changed the list returned by getData.
     */
    public void refreshData() {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.adapter_manufacture_sku_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only ItemViewHolder rows are bound, the single holder type onCreateViewHolder makes.
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bindData(position, mData.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView imageIV;
        TextView idTV;
        TextView iidTV;
        TextView qtyTV;
        TextView nameTV;
        View delBtn;
        public ItemViewHolder(View itemView) {
            super(itemView);
            imageIV = itemView.findViewById(R.id.sku_image);
            idTV = itemView.findViewById(R.id.id_tv);
            qtyTV = itemView.findViewById(R.id.qty_tv);
            iidTV = itemView.findViewById(R.id.iid_tv);
            nameTV = itemView.findViewById(R.id.name_tv);
            delBtn = itemView.findViewById(R.id.del_btn);
        }

        public void bindData(int position, SkuInfo data) {
            if (data == null) {
                return;
            }

            //设置图片路径
            if (StringUtil.isEmpty(data.pic)) {
                SkuImageLoader.gotoShowImgAct(mCtx, data.SkuId, imageIV, false);
            } else {
                //获取url
                String url = SkuImageLoader.getImageUrl(data.pic);
                SkuImageLoader.gotoShowImgActUrl(mCtx, url, imageIV, true);
            }

            idTV.setText(data.SkuId);
            qtyTV.setText(DecimalUtil.getShowBigDecimal(data.Qty));
            // Item id and property values joined by a slash, for example A100 and Red give
            // A100/Red.
            iidTV.setText(String.format("%s/%s", data.getIId(), data.PropertiesValue));
            nameTV.setText(data.getName());

            // The click reports the SKU id of the record bound here; rebinding the row replaces
            // the listener.
            delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDeleteListener != null) {
                        onDeleteListener.onDelete(data.SkuId);
                    }
                }
            });
        }
    }
}
