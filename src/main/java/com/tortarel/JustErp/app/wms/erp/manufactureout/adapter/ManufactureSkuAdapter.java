/*
 * RecyclerView adapter that shows scanned manufacturing SKU lines. Each row has an image, SKU id,
 * quantity, style and properties, an optional name, batch details and a delete button. The caller
 * hands over its list through refreshData(list), and the adapter keeps that reference.
 * refreshData() redraws after the caller changes the list in place, and getData returns the same
 * reference. A delete tap is only reported to the listener; the adapter never removes rows itself.
 */
package com.tortarel.JustErp.app.wms.erp.manufactureout.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.manufactureout.model.ManufactureSkuItem;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader;

import java.util.List;

/**
 * 生产扫描商品数据
 *
 */
public class ManufactureSkuAdapter extends RecyclerView.Adapter {
    private LayoutInflater mInflater;
    /**
     * Stays null until the first refreshData(list); getItemCount treats null as an empty list.
     */
    private List<ManufactureSkuItem> mData = null;
    private Context mCtx;
    /**
     * Optional; delete taps are ignored while it is null.
     */
    private ManufactureSkuAdapter.onDeleteListener onDeleteListener;


    public ManufactureSkuAdapter(Context ctx) {
        mCtx = ctx;
        mInflater = LayoutInflater.from(ctx);
    }


    /**
     * 设置删除监听
     */
    public void setOnDeleteListener(final ManufactureSkuAdapter.onDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    /**
     * 刷新数据
     *
     * @param data 商品数据
     */
    public void refreshData(List<ManufactureSkuItem> data) {
        // Keeps the caller's reference rather than a copy. Later edits the caller makes to that
        // list show after refreshData().
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * 获取数据
     *
     * @return 商品数据
     */
    public List<ManufactureSkuItem> getData() {
        // Returns the same list passed to refreshData, or null if none was set.
        return mData;
    }

    /**
     * 直接刷新
     */
    public void refreshData() {
        // For use after the held list was changed in place.
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new ManufactureSkuAdapter.ItemViewHolder(mInflater.inflate(R.layout.adapter_manufacture_sku_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Only ItemViewHolder is ever created, so this check passes for every row.
        if (viewHolder instanceof ManufactureSkuAdapter.ItemViewHolder) {
            ((ItemViewHolder) viewHolder).bindData(i, mData.get(i));
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }


    /**
     * 商品删除接口
     */
    public interface onDeleteListener {
        /**
         * Receives only the skuId, not the position. For the row to disappear, the listener has to
         * remove the item from the list and call refreshData.
         */
        void onDelete(String skuId);
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageIV;
        TextView idTV;
        TextView qtyTV;
        TextView iidTV;
        TextView nameTV;
        TextView batchTV;
        View delBtn;

        public ItemViewHolder(View convertView) {
            super(convertView);

            imageIV = (ImageView) convertView.findViewById(R.id.sku_image);
            idTV = (TextView) convertView.findViewById(R.id.id_tv);
            qtyTV = (TextView) convertView.findViewById(R.id.qty_tv);
            iidTV = (TextView) convertView.findViewById(R.id.iid_tv);
            nameTV = (TextView) convertView.findViewById(R.id.name_tv);
            delBtn = convertView.findViewById(R.id.del_btn);
            batchTV = (TextView) convertView.findViewById(R.id.batch_tv);
        }

        public void bindData(final int position, final ManufactureSkuItem data) {

            // A null entry returns early, so the views keep whatever the recycled holder last
            // showed.
            if (data == null) {
                return;
            }

            /**显示图片**/
            if (StringUtil.isEmpty(data.pic)) {
                SkuImageLoader.gotoShowImgAct(mCtx, data.skuId, imageIV, false);
            } else {
                SkuImageLoader.gotoShowImgActUrl(mCtx, SkuImageLoader.getImageUrl(data.pic), imageIV, true);
            }

            idTV.setText(data.skuId);
            qtyTV.setText(String.valueOf(data.qty));
            // Example: iId "A100" and propertiesvalue "red;L" show "A100/red;L". A null field
            // prints as "null".
            iidTV.setText(String.format("%s/%s", data.iId, data.propertiesvalue));
            if (StringUtil.isNotEmpty(data.name)) {
                // Text is set only when a name exists. The visibility line then hides the view
                // otherwise, so old text from a recycled row stays hidden.
                nameTV.setText(data.name);
            }
            nameTV.setVisibility(StringUtil.isNotEmpty(data.name) ? View.VISIBLE : View.GONE);

            if (StringUtil.isNotEmpty(data.batchId)) {
                // Example: batch "B1", produced date P and expiry E show "B1 / P / E". That holds
                // only when E is non-empty and the "key_expiration_date" preference is true; the
                // default is false. Otherwise the text is "B1 / P". Without a batch id the text is
                // cleared.
                batchTV.setText(data.batchId + " / " + data.producedDate + (StringUtil.isEmpty(data.expirationDate) || !JustSP.get().getBoolean("key_expiration_date", false) ? "" : (" / " + data.expirationDate)));
            } else {
                batchTV.setText("");
            }

            // A new listener is set on every bind and captures this row's data. A recycled holder
            // therefore reports the SKU it currently shows.
            delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != onDeleteListener) {
                        onDeleteListener.onDelete(data.skuId);
                    }
                }
            });
        }
    }
}
