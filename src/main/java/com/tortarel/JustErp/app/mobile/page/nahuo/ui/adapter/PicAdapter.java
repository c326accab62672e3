/*
 * Shows up to PIC_MAX_NUM pictures in a RecyclerView, plus an add tile while there is room.
 * refreshData rebuilds the list; getItemViewType maps the sentinel entry to ADD and every other
 * string to NORMAL; onCreateViewHolder and onBindViewHolder then pick the matching holder. Taps go
 * out through PicListener: the add tile calls onAddPic, a delete icon calls onPicRemove with its
 * url, and tapping a picture opens ShowImageActivity. The adapter never removes or adds pictures
 * itself, so the owner must call refreshData again after handling a listener call.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.lib.logic.activity.ShowImageActivity;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;

public class PicAdapter extends RecyclerView.Adapter {
    /**
     * Sentinel list entry marking the add tile; any picture string equal to it would also be drawn
     * as an add tile.
     */
    public static String PIC_ADD_URL = "Add-6a111b518f35";
    /**
     * Once this many pictures are present, the add tile is dropped.
     */
    public static int PIC_MAX_NUM = 3;

    public static int ADD = 1;
    public static int NORMAL = 0;
    private Context mCtx;
    private LayoutInflater mInflater;
    /**
     * Never null, so the null test in getItemCount always counts this list.
     */
    private List<String> mData = new ArrayList<>();
    private PicListener mListener;

    public PicAdapter(Context ctx) {
        mCtx = ctx;
    }

    public void setListener(PicListener listener) {
        this.mListener = listener;
    }

    /**
     * A null list is ignored and the current items stay on screen; an empty list clears them and
     * leaves only the add tile.
     */
    public void refreshData(List<String> data) {
        if (data == null) {
            return;
        }

        mData.clear();
        // The add tile goes first, before the pictures: 2 pictures give 3 items with the tile at
        // index 0, while 3 pictures give 3 items and no tile.
        if (data.size() < PIC_MAX_NUM) {
            mData.add(PIC_ADD_URL);
        }
        mData.addAll(data);

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Compares by value with equals, so only an exact copy of PIC_ADD_URL counts as the add
        // tile.
        if (PIC_ADD_URL.equals(mData.get(position))) {
            return ADD;
        }

        return NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mInflater == null) {
            mInflater = LayoutInflater.from(mCtx);
        }

        // Any view type other than NORMAL gets the add layout.
        if (viewType == NORMAL) {
            return new ItemViewHolder(mInflater.inflate(R.layout.adapter_pay_invoice_pic, parent, false));
        } else {
            return new ItemViewAddHolder(mInflater.inflate(R.layout.adapter_pic_add, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class, which matches the view type chosen in
        // onCreateViewHolder.
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bindData(position, mData.get(position));
        } else {
            ((ItemViewAddHolder) holder).bindData(position, mData.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public class ItemViewAddHolder extends RecyclerView.ViewHolder {

        public ItemViewAddHolder(View itemView) {
            super(itemView);
        }

        /**
         * Both arguments are unused; the click only tells the listener to add a picture, and does
         * nothing when no listener is set.
         */
        public void bindData(final int position, final String pic) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onAddPic();
                    }
                }
            });
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPic;
        private ImageView ivDelete;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ivPic = itemView.findViewById(R.id.iv_pic);
            ivDelete = itemView.findViewById(R.id.iv_delete);
        }

        public void bindData(final int position, final String pic) {
            // Loads the picture string straight into the image view through ImageLoaderManager.
            ImageLoaderManager.loadImage(mCtx, pic, ivPic);

            ivPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the picture string under the key "imgurl" so ShowImageActivity can
                    // show it full size.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("imgurl", pic);
                    intent.setClass(mCtx, ShowImageActivity.class);
                    intent.putExtras(bundle);
                    mCtx.startActivity(intent);
                }
            });

            ivDelete.setVisibility(View.VISIBLE);
            // Reports the url to the listener and does nothing when none is set; the list only
            // changes once the owner calls refreshData.
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onPicRemove(pic);
                    }
                }
            });
        }

    }

    /**
     * Callbacks the adapter raises for picture taps; both run on the click, so setListener must be
     * called first for taps to have any effect.
     */
    public interface PicListener {

        void onPicRemove(String url);

        void onAddPic();
    }
}
