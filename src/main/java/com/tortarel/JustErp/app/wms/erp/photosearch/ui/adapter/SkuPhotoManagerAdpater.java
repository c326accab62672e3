/*
 * Shows the photos stored for one SKU, each with a delete icon. The owner passes an ArrayList of
 * image strings to refreshData and can read the same list object back through getData, so both
 * sides share one list. Each bound row converts its string with SkuImageLoader.getImageUrl and
 * loads it with Glide. Delete taps and row taps go to an OnItemManagerListener along with the
 * position at bind time.
 */
package com.tortarel.JustErp.app.wms.erp.photosearch.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader;

import java.util.ArrayList;

/**
 * sku图删除管理页面 适配器
 */

public class SkuPhotoManagerAdpater extends RecyclerView.Adapter {
    private Context mCtx;
    private LayoutInflater mInflater;
    private ArrayList<String> mData = null;

    private OnItemManagerListener onItemManagerListener;

    public SkuPhotoManagerAdpater(Context context) {
        this.mCtx = context;
        this.mInflater = LayoutInflater.from(mCtx);
    }

    public void setOnItemManagerListener(OnItemManagerListener listener) {
        this.onItemManagerListener = listener;
    }

    public void refreshData(ArrayList<String> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Returns the same list passed to refreshData, or null before the first call. A caller that
     * removes an entry from it must refresh the adapter before the screen matches.
     */
    public ArrayList<String> getData() {
        return mData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return new SkuPhotoManagerAdpater.ItemViewHolder(mInflater.inflate(R.layout.adapter_sku_photo_manager_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SkuPhotoManagerAdpater.ItemViewHolder) {
            SkuPhotoManagerAdpater.ItemViewHolder itemVIewHolder = (SkuPhotoManagerAdpater.ItemViewHolder) holder;
            itemVIewHolder.bindData(position, mData.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageIV;
        ImageView delBtn;

        ItemViewHolder(View itemView) {
            super(itemView);
            imageIV = itemView.findViewById(R.id.item_img);
            delBtn = itemView.findViewById(R.id.delete_iv);
        }

        void bindData(final int position, final String data) {
            // Null or empty strings skip binding entirely, so a recycled row keeps its previous
            // image and listeners.
            if(TextUtils.isEmpty(data)) return;

            String imageUrl = SkuImageLoader.getImageUrl(data);
            loadImage(imageUrl, imageIV);

            delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemManagerListener != null){
                        // position is the bind-time index; after the caller removes an entry and
                        // calls refreshData, every row is rebound, so positions line up with the
                        // list again.
                        onItemManagerListener.onItemDelete(position, data);
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemManagerListener != null){
                        onItemManagerListener.onItemClick(position);
                    }
                }
            });
        }
    }

    private void loadImage(String imageUrl, ImageView into) {
        // fitCenter scales the bitmap to fit inside the view without cropping. The placeholder
        // shows until the load finishes, and AUTOMATIC lets Glide choose how to disk-cache based
        // on the source.
        RequestOptions requestOptions=new RequestOptions().fitCenter()
                .placeholder(R.drawable.good_logo)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC );
        // Glide ties the request to mCtx's lifecycle, and into() replaces any earlier load on the
        // same recycled ImageView, so a fast scroll cannot leave an old image in a reused row.
        Glide.with(mCtx).asBitmap()
                .apply(requestOptions)
                .load(imageUrl)
                .into(into);
    }

    public interface OnItemManagerListener {
        void onItemDelete(int position, String url);
        void onItemClick(int position);
    }
}
