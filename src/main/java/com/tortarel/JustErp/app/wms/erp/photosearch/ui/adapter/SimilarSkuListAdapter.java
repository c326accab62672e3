/*
 * Shows similar-SKU results: each row displays the SKU image, a second image taken from oss_img,
 * the i_id, name, sku_id, properties value, similarity text and bin. refreshData replaces the list
 * and redraws all rows, and onBindViewHolder hands each item to ItemViewHolder.bindData. bindData
 * fills the views, logs the position and oss_img through DebugLog, and wires four tap targets to
 * an OnSkuItemActionListener that receives the bound item. Those targets are the find-similar
 * button, the SKU image, the second image and the rest of the row.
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
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader;

import java.util.List;

/**
 * 找相似sku
 */

public class SimilarSkuListAdapter extends RecyclerView.Adapter{
    private Context mCtx;
    private LayoutInflater mInflater;
    /**
     * Null until refreshData; getItemCount maps null to zero rows, so no bind happens before data
     * arrives.
     */
    private List<SkuItemBean> mData = null;

    private OnSkuItemActionListener onSkuItemActionListener;

    /**
     * Click handlers read this field when tapped, so a listener set after rows are bound still
     * receives their taps; with none set, taps do nothing.
     */
    public void setOnSkuItemActionListener(SimilarSkuListAdapter.OnSkuItemActionListener listener) {
        this.onSkuItemActionListener = listener;
    }
    public SimilarSkuListAdapter(Context context) {
        this.mCtx = context;
        this.mInflater = LayoutInflater.from(mCtx);
    }

    public void refreshData(List<SkuItemBean> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return new SimilarSkuListAdapter.ItemViewHolder(mInflater.inflate(R.layout.adapter_similar_sku_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SimilarSkuListAdapter.ItemViewHolder) {
            SimilarSkuListAdapter.ItemViewHolder itemVIewHolder = (SimilarSkuListAdapter.ItemViewHolder) holder;
            // position is bounded by getItemCount over the same list, so get() stays in range.
            itemVIewHolder.bindData(position, mData.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder{
        TextView iidTV;
        TextView findSimilarBtn;
        ImageView imageIV;
        ImageView ossImageIV;
        TextView titleTV;
        TextView snTV;
        TextView styleTV;
        TextView similarityTV;
        TextView binTV;

        public ItemViewHolder(View itemView) {
            super(itemView);

            iidTV = itemView.findViewById(R.id.iid_tv);
            findSimilarBtn = itemView.findViewById(R.id.find_same_btn);
            imageIV = itemView.findViewById(R.id.sku_image);
            titleTV = itemView.findViewById(R.id.sku_name);
            snTV = itemView.findViewById(R.id.sku_sn);
            styleTV = itemView.findViewById(R.id.sku_style);
            similarityTV = itemView.findViewById(R.id.similar_tv);
            ossImageIV = itemView.findViewById(R.id.oss_image);
            binTV = itemView.findViewById(R.id.sku_location);
        }

        public void bindData(int position, final SkuItemBean data) {
            // A null element skips binding, leaving a recycled row with the previous item's
            // content and listeners.
            if (data == null) return;

            SkuImageLoader.gotoShowImgActUrl(mCtx, SkuImageLoader.getImageUrl(data.pic), imageIV, true);
            SkuImageLoader.gotoShowImgActUrl(mCtx, SkuImageLoader.getImageUrl(data.oss_img), ossImageIV, true);
            // Logs one line per bind, for example "-photosearch- : 3 / " followed by the oss_img
            // value for row 3.
            DebugLog.d("-photosearch- : "+position + " / "+data.oss_img);
            iidTV.setText(data.i_id);
            titleTV.setText(data.name);
            snTV.setText(data.sku_id);
            styleTV.setText(data.properties_value);
            // similarity is shown exactly as stored in the bean; no formatting happens here.
            similarityTV.setText(data.similarity);
            binTV.setText(data.bin);

            findSimilarBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSkuItemActionListener != null) {
                        onSkuItemActionListener.onFindSimilar(data);
                    }
                }
            });

            // Rows are recycled, so the image listener is removed when pic is empty. Otherwise a
            // row reused from an item that had a picture would still forward taps on this item to
            // onImageClick.
            if (StringUtil.isNotEmpty(data.pic)) {
                imageIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onSkuItemActionListener != null) {
                            onSkuItemActionListener.onImageClick(data);
                        }
                    }
                });
            }else{
                imageIV.setOnClickListener(null);
            }

            // The second image is always wired, even when oss_img is empty, unlike the SKU image
            // above.
            ossImageIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSkuItemActionListener != null) {
                        onSkuItemActionListener.onOssImageClick(data);
                    }
                }
            });

            // Taps on the button and both images go to their own listeners; only taps elsewhere on
            // the row reach onSkuItemSelected.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSkuItemActionListener != null) {
                        onSkuItemActionListener.onSkuItemSelected(data);
                    }
                }
            });
        }
    }

    public interface OnSkuItemActionListener {
        void onFindSimilar(SkuItemBean data);
        void onImageClick(SkuItemBean data);
        void onOssImageClick(SkuItemBean data);
        void onSkuItemSelected(SkuItemBean data);
    }
}
