/*
 * Shows picture URLs in a RecyclerView with an optional add tile, and lets the user open, reorder
 * or delete pictures. The add tile is the string PIC_ADD_URL stored inside mData itself.
 * getItemViewType maps that string to ADD and every other entry to NORMAL, which picks the holder.
 * refreshData and setCanEdit keep the string in the list only in edit mode and only while there
 * are fewer than PIC_MAX_NUM real pictures. onMove and onSwipe serve ItemTouchHelperAdapter by
 * reordering or removing entries of mData in place, and add-tile taps are forwarded to the
 * PicListener.
 */
package com.tortarel.JustErp.app.mobile.page.skulist.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.common.ui.sortrecyclerview.ItemTouchHelperAdapter;
import com.tortarel.JustErp.lib.logic.activity.ShowImageActivity;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

import java.util.Collections;
import java.util.List;

/**
 * @功能描述: sku设置-图片列表
 */

public class SkuPicAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter{

    //照片列表
    private List<String> mData;

    //图片的类型，普通的，或是添加的
    public static int NORMAL = 0;
    /**
     * NORMAL and ADD are the view-type ids returned by getItemViewType; both are static but not
     * final.
     */
    public static int ADD = 1;

    /**
     * An mData entry equal to this string is drawn as the add tile instead of a picture.
     */
    public static String PIC_ADD_URL ="f545fb31-50bc-40be-893e-6a111b518f35";
    /**
     * Cap on real pictures: at 10, no add tile is offered.
     */
    public static int PIC_MAX_NUM =10;
    private  Context mCtx;

    /**
     * Created lazily from mCtx in onCreateViewHolder.
     */
    private LayoutInflater mInflater;
    private PicListener mListener;

    private boolean isCanEdit;

    public SkuPicAdapter(Context context, List<String> data){
        mCtx = context;
        this.mData = data;
    }

    public void setListener(PicListener listener){
        mListener = listener;
    }

    /**
     * Mutates and keeps the caller's list. In edit mode, 9 pictures get the add entry appended (10
     * items), while 10 pictures have it removed; outside edit mode it is always removed. A null
     * list is ignored and the old data stays.
     */
    public void refreshData(List<String> data){
        if (data == null) {
            return;
        }
        if (isCanEdit) {
            // Counts only the real pictures, leaving out the add entry.
            int size = data.contains(PIC_ADD_URL) ? data.size() - 1 : data.size();
            if (size < PIC_MAX_NUM) {
                if (!data.contains(PIC_ADD_URL)) {
                    data.add(PIC_ADD_URL);
                }
            } else {
                data.remove(PIC_ADD_URL);
            }
        } else {
            data.remove(PIC_ADD_URL);
        }

        mData = data;
        notifyDataSetChanged();
    }

    public void setCanEdit(boolean isCanEdit) {
        this.isCanEdit = isCanEdit;
        if (isCanEdit) {
            // The add entry is absent here, so mData.size() is the real picture count; mData must
            // be non-null.
            if (!mData.contains(PIC_ADD_URL) && mData.size() < PIC_MAX_NUM) {
                mData.add(PIC_ADD_URL);
            }
        } else {
            mData.remove(PIC_ADD_URL);
        }
        notifyDataSetChanged();
    }

    /**
     * 重写方法
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // The type is decided by content, not position, so the add entry shows as the add tile
        // wherever a drag leaves it.
        if(PIC_ADD_URL.equals(mData.get(position))){
            return ADD;
        }else{
            return NORMAL;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mInflater == null) {
            mInflater = LayoutInflater.from(mCtx);
        }
        if(viewType == NORMAL){
            return  new ItemViewHolder(mInflater.inflate(R.layout.item_sku_pic, parent, false));
        }else{
            return  new ItemViewAddHolder(mInflater.inflate(R.layout.item_sku_pic_add, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class matches the view type chosen in getItemViewType.
        if(holder instanceof ItemViewHolder){
            ((ItemViewHolder)holder).bindData(position, mData.get(position));
        }else{
            ((ItemViewAddHolder)holder).bindData(position, mData.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPic,ivDelete;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ivPic = (ImageView) itemView.findViewById(R.id.iv_pic);
            ivDelete = (ImageView) itemView.findViewById(R.id.iv_delete);
        }

        public void bindData(final int position, final String pic) {
            ImageLoaderManager.loadImage(mCtx, pic, ivPic);
            ivPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens ShowImageActivity with this picture's URL under the "imgurl" extra.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("imgurl",pic);
                    intent.setClass(mCtx,  ShowImageActivity.class);
                    intent.putExtras(bundle);
                    mCtx.startActivity(intent);
                }
            });

            // The delete icon shows only in edit mode.
            ivDelete.setVisibility(isCanEdit ? View.VISIBLE : View.GONE);
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 拖动后条目不会重新绑定，取当前位置
                    onSwipe(getAdapterPosition());
                }
            });
        }
    }

    public class ItemViewAddHolder extends RecyclerView.ViewHolder {

        public ItemViewAddHolder(View itemView) {
            super(itemView);
        }

        public void bindData(final int position, String pic){
            // Tapping the add tile calls onAddPic; without a listener nothing happens.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null){
                        mListener.onAddPic();
                    }
                }
            });
        }
    }

    /**
     * 条目移动回调
     * @param fromPosition
     * @param toPosition
     */
    @Override
    public void onMove(int fromPosition, int toPosition) {
        // Moving from 0 to 3 swaps (0,1), (1,2) and (2,3), so item 0 lands at index 3 and items 1
        // to 3 each shift up one; the adapter is notified before the data is swapped.
        notifyItemMoved(fromPosition, toPosition);
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mData, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mData, i, i - 1);
            }
        }
    }

    /**
     * 条目滑动回调
     * @param position
     */
    @Override
    public void onSwipe(int position) {
        // The range check also skips -1, which getAdapterPosition returns for a detached holder.
        // Removal goes through refreshData, so deleting one of 10 pictures in edit mode brings the
        // add tile back.
        if (position >= 0 && position < mData.size()) {
            mData.remove(position);
            refreshData(mData);
        }
    }

    /**
     * Nothing is done when a drag ends.
     */
    @Override
    public void onDragFinished() {

    }

    public interface PicListener{
        void onAddPic();
    }
}
