/*
 * Lists grid-cell packs in a RecyclerView: each fastjson JSONObject row shows pack_id and a
 * quantity worked out from its qty, picked_qty and incount_qty fields. The adapter owns its list
 * and copies incoming data into it, so the caller's list can change without affecting what is
 * shown. Taps and long presses are passed to an optional OnRecyclerViewListener with the position
 * saved at bind time.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

//用于显示格子详情
public class ErpScatteredToBinGridItemAdapter extends RecyclerView.Adapter {

    /**
     * Row callbacks; the long-press return value tells the view whether the press was consumed.
     */
    public interface OnRecyclerViewListener {
        void onItemClick(int position, View view);

        boolean onItemLongClick(int position);
    }

    private String TAG = "ToShippingPackUnpack";

    private Context mContext;
    /**
     * Owned by the adapter and never replaced, only cleared and refilled, so it is never null.
     */
    private List<JSONObject> mData = new ArrayList<JSONObject>();
    private OnRecyclerViewListener onRecyclerViewListener;

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    /**
     * A null list leaves the adapter empty instead of failing.
     */
    public ErpScatteredToBinGridItemAdapter(List<JSONObject> mData, Context mContext) {
        if (mData != null) this.mData.addAll(mData);
        this.mContext = mContext;
    }

    /**
     * Starts empty; rows arrive through updateData.
     */
    public ErpScatteredToBinGridItemAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * A null list is ignored and keeps the current rows. Otherwise rows are replaced by a copy and
     * every row is redrawn.
     */
    public void updateData(List<JSONObject> mData) {
        if (mData == null) return;
        this.mData.clear();
        this.mData.addAll(mData);
        //更新数据源
        notifyDataSetChanged();

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Set on each bind so the click handlers report the row currently shown.
         */
        int position;
        TextView pack_id;
        TextView qty;
        LinearLayout root_view;

        public ViewHolder(View view) {
            super(view);
            pack_id = (TextView) view.findViewById(R.id.pack_id);
            qty = (TextView) view.findViewById(R.id.qty);
            root_view = (LinearLayout) view.findViewById(R.id.root_view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onRecyclerViewListener != null) {
                onRecyclerViewListener.onItemClick(position, v);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (onRecyclerViewListener != null) {
                return onRecyclerViewListener.onItemLongClick(position);
            }
            return false;
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_erp_scatteredtobin_grid, parent, false);
        RecyclerView.ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        ViewHolder holder = (ViewHolder) holder1;
        JSONObject item = mData.get(position);
        holder.position = position;

        holder.pack_id.setText(item.getString("pack_id"));

        // Each of the three fields is read through StringUtil.getBigDecimal.
        BigDecimal qtyBigDecimal = StringUtil.getBigDecimal(item, "qty");
        BigDecimal pickedQtyBigDecimal = StringUtil.getBigDecimal(item, "picked_qty");
        BigDecimal increaseQtyBigDecimal = StringUtil.getBigDecimal(item, "incount_qty");
        // qty, picked_qty and incount_qty are passed to DecimalUtil.subtractToStr in that order,
        // and its string is shown as the row's quantity.
        holder.qty.setText(DecimalUtil.subtractToStr(qtyBigDecimal, pickedQtyBigDecimal, increaseQtyBigDecimal));
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }
}
