/*
 * Lists SKUs that still need a photo. Each row is a SlideContainer that can be slid open (extend
 * mode) or collapsed. stateList keeps one open flag per row: getItemCount resizes it to the list
 * length, bindData reads it to close rows, and each row's slide listener writes it. collapseAll
 * closes every open row on each scroll and on refreshData, reaching on-screen holders through
 * mRecyclerView. Button taps report the holder's current layout position and the item there. The
 * slide listener records state for the position the row was bound with.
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
import com.slidecontainer.SlideContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * 未拍图列表 适配器
 */

public class UnTakePhotoSkuListAdapter extends RecyclerView.Adapter {
    private Context mCtx;
    private LayoutInflater mInflater;
    private List<SkuItemBean> mData = null;

    private OnUnTakePhotoListener onUnTakePhotoListener;
    /**
     * Set in onAttachedToRecyclerView; collapsedItem uses it to find the holder on screen for a
     * given position.
     */
    private RecyclerView mRecyclerView;
    // expanded state of each item's slide container
    private boolean[] stateList;

    public UnTakePhotoSkuListAdapter(Context context) {
        this.mCtx = context;
        this.mInflater = LayoutInflater.from(mCtx);
    }

    public void setOnUnTakePhotoListener(OnUnTakePhotoListener listener) {
        this.onUnTakePhotoListener = listener;
    }

    /**
     * A null list is replaced by an empty ArrayList, so later size() and get() calls here never
     * see null.
     */
    public void refreshData(List<SkuItemBean> data) {
        mData = data;
        if(mData == null){
            mData = new ArrayList<>();
        }
        notifyDataSetChanged();
        // collapseAll runs against the old stateList, closing any row still open from the previous
        // data. Only then is the array replaced by an all-false one sized to the new list.
        collapseAll();
        stateList = new boolean[mData.size()];
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        // Any scroll, even by one pixel, collapses all open rows. onDetachedFromRecyclerView
        // removes the listener again, so a detached adapter stops receiving these events.
        recyclerView.addOnScrollListener(mScrollListener);
    }

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            collapseAll();
        }
    };

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnScrollListener(mScrollListener);
    }

    private void collapsedItem(int index) {
        stateList[index] = false;
        // Returns null for rows that are off screen or not laid out yet. Their flag is still
        // cleared here, and bindData closes them when they are shown again.
        ViewHolder viewHolder = (ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(index);
        if (viewHolder != null) {
            viewHolder.collapsed();
        }
    }

    // collapse all expanded items
    private void collapseAll() {
        if (stateList == null) {
            return;
        }
        // Only entries marked true are visited, so when nothing is open no holder lookup happens.
        for (int i = 0; i < stateList.length; i++) {
            if (stateList[i]) {
                collapsedItem(i);
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        SlideContainer slideContainer;
        ImageView imageIV;
        TextView titleTV;
        TextView snTV;
        TextView styleTV;
        TextView locationTV;
        TextView unTakeBtn;
        ImageView takePhotoBtn;
        View centerDescLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            slideContainer = (SlideContainer) itemView;

            imageIV = itemView.findViewById(R.id.sku_image);
            titleTV = itemView.findViewById(R.id.sku_name);
            snTV = itemView.findViewById(R.id.sku_sn);
            styleTV = itemView.findViewById(R.id.sku_style);
            locationTV = itemView.findViewById(R.id.sku_location);
            unTakeBtn = itemView.findViewById(R.id.un_take_btn);
            takePhotoBtn = itemView.findViewById(R.id.x_take_photo_btn);
            centerDescLayout = itemView.findViewById(R.id.desc_layout);
        }

        public void collapsed() {
            slideContainer.collapse();
        }

        public void bindData(final int position, final SkuItemBean data) {
            if (data == null) return;

            SkuImageLoader.gotoShowImgActUrl(mCtx, SkuImageLoader.getImageUrl(data.pic), imageIV, true);
            titleTV.setText(data.name);
            snTV.setText(data.sku_id);
            styleTV.setText(data.properties_value);
            locationTV.setText(data.bin);

            // When the flag is false the row is forced closed, which resets a recycled container
            // left open by another item. When it is true the container is left as it is.
            // getItemCount has already sized stateList to the list, so position is in range.
            if (!stateList[position]){
                slideContainer.collapse();
            }

            unTakeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onUnTakePhotoListener != null) {
                        // getLayoutPosition is read at tap time rather than using the bound
                        // position, so the item passed is the one at the row's current place in
                        // the list.
                        int layoutPosition = getLayoutPosition();
                        onUnTakePhotoListener.onUnTakePhoto(layoutPosition, mData.get(layoutPosition));
                    }
                }
            });
            takePhotoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onUnTakePhotoListener != null) {
                        int layoutPosition = getLayoutPosition();
                        onUnTakePhotoListener.go2TakePhoto(layoutPosition, mData.get(layoutPosition));
                    }
                }
            });

            slideContainer.setOnSlideLeftListener(new SlideContainer.OnSlideListener() {
                @Override
                public void onSlided(boolean extendMode) {
                    // The bounds check covers a position from an earlier, longer list after
                    // refreshData has shrunk stateList. For example, a row bound at position 5
                    // followed by refreshData with three items gives length 3, so a later slide on
                    // that row records nothing.
                    if(stateList != null && position < stateList.length) {
                        stateList[position] = extendMode;
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.adapter_untake_photo_sku_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder itemVIewHolder = (ViewHolder) holder;
            itemVIewHolder.bindData(position, mData.get(position));
        }
    }

    @Override
    public int getItemCount() {
        int size = mData == null ? 0 : mData.size();
        // RecyclerView asks for the count before binding, so resizing here keeps stateList.length
        // equal to the list size. A resize drops every open flag: growing from 4 to 6 rows yields
        // six false entries.
        if (stateList == null || stateList.length != size) {
            stateList = new boolean[size];
        }
        return size;
    }

    public interface OnUnTakePhotoListener {
        void onUnTakePhoto(int position, SkuItemBean data);

        void go2TakePhoto(int position, SkuItemBean data);
    }
}
