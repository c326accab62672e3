/*
 * Binds a list of fastjson JSONObjects to a RecyclerView, one row per item showing wave_id,
 * sku_qty and picker_name. Taps and long presses go to an optional OnRecyclerViewListener with the
 * row position saved at bind time. updateData swaps in a new list and redraws every row.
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

import java.util.List;

public class ErpScatteredToBinAdapter extends RecyclerView.Adapter {
    /**
     * Callback for row taps. onItemLongClick's return value is passed back to the view as whether
     * the long press was consumed.
     */
    public interface OnRecyclerViewListener {
        void onItemClick(int position, View view);

        boolean onItemLongClick(int position);
    }

    private String TAG = "ToShippingPackUnpack";

    private Context mContext;
    private List<JSONObject> mData;
    private OnRecyclerViewListener onRecyclerViewListener;

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    public ErpScatteredToBinAdapter(List<JSONObject> mData, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
    }

    /**
     * Keeps the caller's list itself, not a copy, so changes made to it later show up on the next
     * rebind.
     */
    public void updateData(List<JSONObject> mData) {
        this.mData = mData;
        //更新数据源
        notifyDataSetChanged();

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Set on every bind so the click handlers report the row currently bound to this holder.
         */
        int position;
        TextView wave_id;
        TextView sku_qty;
        TextView picker_name;
        LinearLayout root_view;

        public ViewHolder(View view) {
            super(view);
            wave_id = (TextView) view.findViewById(R.id.wave_id);
            sku_qty = (TextView) view.findViewById(R.id.sku_qty);
            picker_name = (TextView) view.findViewById(R.id.picker_name);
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
            // With no listener set, the long press is reported as not consumed.
            return false;
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_erp_scatteredtobin, parent, false);
        RecyclerView.ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        ViewHolder holder = (ViewHolder) holder1;
        JSONObject item = mData.get(position);
        holder.position = position;

        holder.wave_id.setText(item.getString("wave_id"));
        holder.sku_qty.setText(item.getString("sku_qty"));
        holder.picker_name.setText(item.getString("picker_name"));
        // A non-null remark replaces the wave_id text. If the remark already holds a ":", it is
        // shown alone; otherwise the wave id and ":" go in front, e.g. wave "12" and remark
        // "urgent" give "12:urgent".
        if (item.containsKey("remark") && item.getString("remark") != null) {
            holder.wave_id.setText((item.getString("remark").contains(":") ? "" : (item.getString("wave_id") + ":")) + item.getString("remark"));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows, so a list built with null data shows nothing.
        return mData == null ? 0 : mData.size();
    }
}
