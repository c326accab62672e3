/*
 * Lists SkuItemBean rows of the same style, each showing image, name, sku_id, properties value and
 * bin, and routes three kinds of tap to an OnSkuItemActionListener. Data comes in through
 * refreshData, which swaps the list reference and redraws all rows; getItemCount treats a null
 * list as empty. Each bind passes the item to ItemViewHolder.bindData. bindData fills the text
 * views and attaches new listeners that forward the bound item, without its position, to the
 * callback.
 */
package com.tortarel.JustErp.app.wms.erp.photosearch.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.SkuItemBean;
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader;

import java.util.List;

/**
 * 同款sku列表 适配器。
 */
public class SimilarIIdSkuListAdapter extends RecyclerView.Adapter{
    private Context mCtx;
    private LayoutInflater mInflater;
    /**
     * Held by reference from refreshData; null until the first call, which getItemCount reports as
     * zero rows.
     */
    private List<SkuItemBean> mData = null;

    /**
     * Optional; each click handler checks it for null, so taps are ignored until one is set.
     * Handlers read the field at tap time, so setting it later also covers rows already bound.
     */
    private OnSkuItemActionListener onSkuItemActionListener;

    public SimilarIIdSkuListAdapter(Context context) {
        this.mCtx = context;
        this.mInflater = LayoutInflater.from(mCtx);
    }

    public void setOnSkuItemActionListener(OnSkuItemActionListener listener) {
        this.onSkuItemActionListener = listener;
    }

    public void refreshData(List<SkuItemBean> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return new SimilarIIdSkuListAdapter.ItemViewHolder(mInflater.inflate(R.layout.adapter_similar_iid_sku_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SimilarIIdSkuListAdapter.ItemViewHolder) {
            SimilarIIdSkuListAdapter.ItemViewHolder itemVIewHolder = (SimilarIIdSkuListAdapter.ItemViewHolder) holder;
            // position is below getItemCount, which reads the same list, so get() stays in range.
            itemVIewHolder.bindData(position, mData.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }   

    public class ItemViewHolder extends RecyclerView.ViewHolder{
        ImageView imageIV;
        TextView titleTV;
        TextView snTV;
        TextView styleTV;
        /**
         * Second image view in the row; no image is loaded into it here, and a tap on it is
         * reported as onImageEdit, while the main image reports onImageClick.
         */
        ImageView ossIV;
        TextView locationTV;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imageIV = itemView.findViewById(R.id.sku_image);
            titleTV = itemView.findViewById(R.id.sku_name);
            snTV = itemView.findViewById(R.id.sku_sn);
            styleTV = itemView.findViewById(R.id.sku_style);
            locationTV = itemView.findViewById(R.id.sku_location);
            ossIV = itemView.findViewById(R.id.oss_image);
        }

        public void bindData(int position, final SkuItemBean data) {
            // Skipping a null element leaves a recycled row with the previous item's text, image
            // and listeners.
            if (data == null) return;

            SkuImageLoader.gotoShowImgActUrl(mCtx, SkuImageLoader.getImageUrl(data.pic), imageIV, true);

            titleTV.setText(data.name);
            snTV.setText(data.sku_id);
            styleTV.setText(data.properties_value);
            locationTV.setText(data.bin);

            // imageIV is a child of itemView, so a tap on the image is handled by this listener
            // and does not reach the row listener below.
            imageIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSkuItemActionListener != null) {
                        onSkuItemActionListener.onImageClick(data);
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSkuItemActionListener != null) {
                        onSkuItemActionListener.onSkuItemSelected(data);
                    }
                }
            });

            ossIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSkuItemActionListener != null) {
                        onSkuItemActionListener.onImageEdit(data);
                    }
                }
            });
        }
    }

    /**
     * Every callback receives only the bound item, so a receiver that needs the row index must
     * look it up itself.
     */
    public interface OnSkuItemActionListener {
        void onImageEdit(SkuItemBean data);
        void onSkuItemSelected(SkuItemBean data);
        void onImageClick(SkuItemBean data);
    }
}
