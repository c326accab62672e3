/*
 * Shows packed boxes in a RecyclerView: each row has the carry id, pack id, quantity and a status
 * icon chosen by the picked flag. Clicks go to one OnRecyclerViewListener supplied by the caller.
 * A tap on the row reports position and view, while a tap or long press on the pack id reports the
 * item itself. Each ViewHolder keeps the position it was last bound to, and its listeners fetch
 * the item from the current data list at that position. This means the list should be replaced
 * through updateData so rows rebind.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.Shippingack.IOPackedItem;
import com.tortarel.JustErp.common.util.DecimalUtil;

import java.util.List;

/**
 * 已装箱列表
 */
public class ErpToShippingPackPackedAdapter extends RecyclerView.Adapter {
    private String TAG = "ToShippingPackPacked";

    private List<IOPackedItem> mData;
    private Context mContext;
    private int type = 1;

    public ErpToShippingPackPackedAdapter(List<IOPackedItem> data, Context ctx) {
        this.mData = data;
        mContext = ctx;
    }

    private OnRecyclerViewListener onRecyclerViewListener;

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    /**
     * Replaces the list reference and redraws every row; a null list shows as empty because
     * getItemCount returns 0.
     */
    public void updateData(List<IOPackedItem> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows share one layout, inflated against the parent but not attached, so RecyclerView
        // can add it itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_erp_toshipping_packed, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder mViewHolder = ((ViewHolder) holder);
        IOPackedItem mObj = mData.get(position);
        // The position is kept on the holder because the click listeners are created once in the
        // constructor and read it only when clicked.
        mViewHolder.position = position;
        mViewHolder.positionText.setText(mObj.carry_id);
        mViewHolder.packNoText.setText(mObj.pack_id);
        mViewHolder.qtyText.setText(DecimalUtil.getShowBigDecimal(mObj.qty));
        // A picked box gets the OK icon, otherwise the cancel icon; both cases set the drawable so
        // recycled holders never keep a stale one.
        mViewHolder.checkIconImg.setImageDrawable(mContext.getResources().getDrawable(mObj.picked ? R.drawable.ico_statusok : R.drawable.ico_status_cancel));
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Looks up its child views once and wires all three click paths when it is created, reading
     * the listener and position only when an event happens.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView qtyText, positionText, packNoText;
        private ImageView checkIconImg;
        private LinearLayout root_view;
        int position;

        public ViewHolder(View itemView) {
            super(itemView);
            qtyText = itemView.findViewById(R.id.qty);
            positionText = itemView.findViewById(R.id.position);
            packNoText = itemView.findViewById(R.id.packNo);
            checkIconImg = itemView.findViewById(R.id.checkIcon);
            root_view = itemView.findViewById(R.id.root_view);
            // A tap on root_view goes to onClick below, which reports the position instead of the
            // item.
            root_view.setOnClickListener(this);
            packNoText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press even when no listener is set.
                    if (onRecyclerViewListener != null) {
                        onRecyclerViewListener.onPackIdLongClick(mData.get(position));
                    }
                    return true;
                }
            });
            packNoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRecyclerViewListener != null) {
                        onRecyclerViewListener.onPackIdClick(mData.get(position));
                    }
                }
            });
        }

        /**
         * 点击事件
         */
        @Override
        public void onClick(View v) {
            if (onRecyclerViewListener != null) {
                onRecyclerViewListener.onItemClick(position, v);
            }
        }

    }

    /**
     * recycleview的监听
     */
    public interface OnRecyclerViewListener {
        /**
         * Gets the position bound to the tapped row and the view that was tapped.
         */
        void onItemClick(int position, View view);

        /**
         * Gets the item at the bound position after a short tap on the pack id.
         */
        void onPackIdClick(IOPackedItem item);

        /**
         * Gets the item at the bound position after a long press on the pack id.
         */
        void onPackIdLongClick(IOPackedItem item);
    }
}
