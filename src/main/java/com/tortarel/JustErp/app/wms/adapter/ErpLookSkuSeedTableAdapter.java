/*
 * Binds a list of LookSeedTableModel to RecyclerView rows showing the item's index, its count and
 * its size strings in a two-column grid. updateData swaps the list and redraws every row, and a
 * null list counts as zero rows. Taps and long presses go to the listener given to
 * setOnRecyclerViewListener, along with the position stored when the row was last bound. With no
 * listener, taps are ignored and long presses return false.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.LookSeedTableModel;

import java.util.List;

public class ErpLookSkuSeedTableAdapter extends RecyclerView.Adapter {

    private String TAG = "SkuSeedTableAdapter";
    private List<LookSeedTableModel> mData;
    private Context mContext;
    private OnRecyclerViewListener onRecyclerViewListener;

    public ErpLookSkuSeedTableAdapter(List<LookSeedTableModel> mData, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    public void updateData(List<LookSeedTableModel> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row take the RecyclerView's layout
        // params without being attached here; the RecyclerView attaches it itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_erp_lookseed_table, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder mHolder = (ViewHolder)holder;
        LookSeedTableModel mModel = mData.get(position);
        // Kept so the click handlers report the position this holder was last bound to.
        mHolder.position = position;
        mHolder.index.setText(mModel.index+"");
        mHolder.count.setText(mModel.count+"");

        // Holders are recycled, so the grid is emptied first; otherwise size cells from the
        // previous item would stay.
        mHolder.sizeContent.removeAllViews();
        // Steps by two and builds one left/right pair per step, so an odd count leaves the last
        // right cell blank. Example: sizes [S, M, L] give the rows "S | M" and "L | ".
        for (int i=0 ; i<mModel.size.size() ; i+=2){
            if (i % 2 == 0){
                View _sizeitem = LayoutInflater.from(mContext).inflate(R.layout.item_erp_lookseed_size, null);
                TextView leftSizeItem = (TextView) _sizeitem.findViewById(R.id.leftSizeItem);
                TextView rightSizeItem = (TextView) _sizeitem.findViewById(R.id.rightSizeItem);
                leftSizeItem.setText(mModel.size.get(i));
                int right_position = i + 1;
                if (right_position < mModel.size.size()) {
                    rightSizeItem.setText(mModel.size.get(right_position));
                }else
                    rightSizeItem.setText("");

                // Appending at the current child count keeps the pairs in list order.
                mHolder.sizeContent.addView(_sizeitem,mHolder.sizeContent.getChildCount());
            }
        }

    }

    @Override
    public int getItemCount() {
        return mData == null ? 0:mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {
        int position;
        TextView index;
        TextView count;
        LinearLayout sizeContent;

        public ViewHolder(View itemView) {
            super(itemView);
            index = (TextView)itemView.findViewById(R.id.leftIndex);
            count = (TextView)itemView.findViewById(R.id.countValue);
            sizeContent = (LinearLayout) itemView.findViewById(R.id.sizeContent);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(onRecyclerViewListener != null){
                onRecyclerViewListener.onItemClick(position,v);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if(onRecyclerViewListener != null){
                // The listener's return value decides whether the long press is consumed.
                return onRecyclerViewListener.onItemLongClick(position);
            }
            return false;
        }
    }

    public interface OnRecyclerViewListener{
        void onItemClick(int position, View view);
        boolean onItemLongClick(int position);
    }
}
