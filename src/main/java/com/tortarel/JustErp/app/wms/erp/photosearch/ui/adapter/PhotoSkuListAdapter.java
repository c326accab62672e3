/*
 * Displays a list of SkuItemBean rows, each with the SKU image, name, sku_id, properties value,
 * bin and a take-photo button. The owner supplies rows through refreshData, which replaces the
 * list reference and redraws everything, and registers an OnTakePhotoListener to receive taps.
 * onCreateViewHolder inflates one row layout, and onBindViewHolder hands the item at each position
 * to ItemViewHolder.bindData. bindData fills the views and wires the button and the whole row to
 * the listener with that position and item.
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
 * 拍图列表 适配器
 */

public class PhotoSkuListAdapter extends RecyclerView.Adapter {
    private Context mCtx;
    private LayoutInflater mInflater;
    /**
     * Null until refreshData is first called; getItemCount reports 0 for null, so RecyclerView
     * never asks to bind before data arrives. The caller's list is kept by reference, so later
     * edits to it appear only after another refreshData.
     */
    private List<SkuItemBean> mData = null;

    /**
     * May stay null; every click handler checks it before calling, so taps do nothing until a
     * listener is set.
     */
    private OnTakePhotoListener onTakePhotoListener;

    public PhotoSkuListAdapter(Context context) {
        this.mCtx = context;
        this.mInflater = LayoutInflater.from(mCtx);
    }

    public void setOnTakePhotoListener(OnTakePhotoListener listener) {
        this.onTakePhotoListener = listener;
    }

    public void refreshData(List<SkuItemBean> data) {
        mData = data;
        // Redraws every row with no item animations; an empty list simply shows no rows.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return new PhotoSkuListAdapter.ItemViewHolder(mInflater.inflate(R.layout.adapter_photo_sku_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PhotoSkuListAdapter.ItemViewHolder) {
            PhotoSkuListAdapter.ItemViewHolder itemVIewHolder = (PhotoSkuListAdapter.ItemViewHolder) holder;
            // RecyclerView only passes positions below getItemCount, which reads this same list,
            // so get() stays in range.
            itemVIewHolder.bindData(position, mData.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageIV;
        ImageView takePhotoBtn;
        TextView titleTV;
        TextView snTV;
        TextView styleTV;
        TextView locationTV;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imageIV = itemView.findViewById(R.id.sku_image);
            takePhotoBtn = itemView.findViewById(R.id.take_photo_btn);
            titleTV = itemView.findViewById(R.id.sku_name);
            snTV = itemView.findViewById(R.id.sku_sn);
            styleTV = itemView.findViewById(R.id.sku_style);
            locationTV = itemView.findViewById(R.id.sku_location);
        }

        public void bindData(final int position, final SkuItemBean data) {
            // A null element leaves the recycled row showing the previous item's image, text and
            // click listeners.
            if (data == null) return;

            SkuImageLoader.gotoShowImgActUrl(mCtx, SkuImageLoader.getImageUrl(data.pic), imageIV, true);
            takePhotoBtn.setVisibility(View.VISIBLE);

            titleTV.setText(data.name);
            snTV.setText(data.sku_id);
            styleTV.setText(data.properties_value);
            locationTV.setText(data.bin);

            // The position captured here is the one at bind time; it reaches go2TakePhoto and
            // onItemClick unchanged until the row is bound again.
            takePhotoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTakePhotoListener != null) {
                        onTakePhotoListener.go2TakePhoto(position, data);
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTakePhotoListener != null) {
                        onTakePhotoListener.onItemClick(position, data);
                    }
                }
            });
        }
    }

    public interface OnTakePhotoListener {
        void go2TakePhoto(int position, SkuItemBean data);
        void onItemClick(int position, SkuItemBean data);
    }
}
