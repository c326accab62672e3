/*
 * Shows the SKU lines of a shipping pack in a RecyclerView, in one of two modes chosen by setType.
 * Mode 0 is for lines already packed: it shows qty and InoutQty and reveals a delete control. Mode
 * 1, the default, is for lines still to pack: it shows un_qty and io_qty plus the reqty field.
 * Taps, long presses and delete taps all go to one OnRecyclerViewListener and report the position
 * stored on the holder at bind time. setType does not redraw by itself, so rows switch mode only
 * on their next bind.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.Shippingack.IoSubmitItem;
import com.tortarel.JustErp.common.util.DecimalUtil;

import java.util.List;

/**
 * 未装箱列表
 */
public class ErpToShippingPackUnpackAdapter extends RecyclerView.Adapter {
    private String TAG = "ToShippingPackUnpack";

    private List<IoSubmitItem> mData;
    private Context mContext;
    /**
     * Display mode read in onBindViewHolder. Any value other than 0 or 1 skips both branches, so
     * the label and visibilities keep whatever the layout or an earlier bind left.
     */
    private int type = 1;

    public ErpToShippingPackUnpackAdapter(List<IoSubmitItem> data, Context ctx) {
        this.mData = data;
        mContext = ctx;
    }

    private OnRecyclerViewListener onRecyclerViewListener;

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    /**
     * Replaces the list reference and redraws all rows, also applying any mode set earlier through
     * setType.
     */
    public void updateData(List<IoSubmitItem> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    /**
     * Only stores the mode; it takes effect when rows are next bound.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_erp_toshipping_unpack, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder mViewHolder = ((ViewHolder) holder);
        IoSubmitItem mObj = mData.get(position);
        mViewHolder.position = position;
        mViewHolder.sku_id.setText(mObj.sku_id);
        mViewHolder.i_id.setText(mObj.i_id);
        mViewHolder.properties_value.setText(mObj.properties_value);
        // These default values show qty and InoutQty; the mode branches below overwrite them.
        mViewHolder.qty.setText(DecimalUtil.getShowBigDecimal(mObj.qty));
        mViewHolder.ioqty.setText(DecimalUtil.getShowBigDecimal(mObj.InoutQty));
        // Packed mode: the reqty field and its label are hidden, and delete becomes available.
        if (type == 0) {
            mViewHolder.qty.setText(DecimalUtil.getShowBigDecimal(mObj.qty));
            mViewHolder.ioqty.setText(DecimalUtil.getShowBigDecimal(mObj.InoutQty));
            mViewHolder.packType.setText("已装箱数量");
            mViewHolder.l_reqty.setVisibility(View.GONE);
            mViewHolder.reqty.setVisibility(View.GONE);
            mViewHolder.tvDelete.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            mViewHolder.qty.setText(DecimalUtil.getShowBigDecimal(mObj.un_qty));
            mViewHolder.ioqty.setText(DecimalUtil.getShowBigDecimal(mObj.io_qty));
            mViewHolder.packType.setText("未装箱数量");
            mViewHolder.reqty.setText(DecimalUtil.getShowBigDecimal(mObj.reqty));
            mViewHolder.l_reqty.setVisibility(View.VISIBLE);
            mViewHolder.reqty.setVisibility(View.VISIBLE);
            mViewHolder.tvDelete.setVisibility(View.GONE);
        }
        // The delete listener is reset on every bind so it captures this bind's position; it can
        // only be tapped while visible in mode 0.
        mViewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecyclerViewListener != null) {
                    onRecyclerViewListener.onItemDeleteClick(position, v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Finds its child views once and sends taps and long presses on the whole item view to the
     * adapter's listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView qty, reqty, ioqty, sku_id, i_id, properties_value, packType, l_reqty, tvDelete;
        RelativeLayout root_view;
        int position;

        public ViewHolder(View itemView) {
            super(itemView);
            qty = itemView.findViewById(R.id.qty);
            reqty = itemView.findViewById(R.id.reqty);
            ioqty = itemView.findViewById(R.id.InoutQty);
            sku_id = itemView.findViewById(R.id.sku_id);
            i_id = itemView.findViewById(R.id.i_id);
            properties_value = itemView.findViewById(R.id.properties_value);
            packType = itemView.findViewById(R.id.packType);
            l_reqty = itemView.findViewById(R.id.l_reqty);
            tvDelete = itemView.findViewById(R.id.tv_delete);
            root_view = (RelativeLayout) itemView.findViewById(R.id.root_view);
            // Tap and long press are attached to the whole item view, not to root_view.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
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

        /**
         * 长按事件
         */
        @Override
        public boolean onLongClick(View v) {
            if (onRecyclerViewListener != null) {
                // The listener's return value decides whether the long press is consumed; with no
                // listener it is not consumed.
                return onRecyclerViewListener.onItemLongClick(position);
            }
            return false;
        }

    }

    /**
     * recycleview的监听
     */
    public interface OnRecyclerViewListener {
        void onItemClick(int position, View view);
        void onItemDeleteClick(int position, View view);
        /**
         * Returning true marks the long press as handled.
         */
        boolean onItemLongClick(int position);
    }
}
