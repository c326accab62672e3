/*
 * RecyclerView version of the goods list: each fastjson JSONObject becomes a row with sku_name, an
 * "x"-prefixed count and properties, inflated from the same goods layout as the ListView variant.
 * Rows are striped grey and white by position, and taps and long presses go to an optional
 * OnRecyclerViewListener. The bound position is kept in each ViewHolder so the callbacks report
 * the row that holder shows now. updateData swaps in a new list and redraws.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.R;

import java.util.List;

public class ErpScatteredToBinCreateExAdapter extends RecyclerView.Adapter {
    /**
     * Row callbacks; onItemLongClick returns whether the long press was consumed.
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

    public ErpScatteredToBinCreateExAdapter(List<JSONObject> mData, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
    }

    /**
     * Keeps the passed list itself, so later edits to it show on the next rebind.
     */
    public void updateData(List<JSONObject> mData) {
        this.mData = mData;
        //更新数据源
        notifyDataSetChanged();

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Updated in onBindViewHolder; both click handlers read it.
         */
        int position;
        TextView sku_name;
        TextView count;
        TextView properties;
        LinearLayout root_view;

        public ViewHolder(View view) {
            super(view);
            // The layout also has a sku_id view, which this adapter does not bind.
            sku_name = (TextView) view.findViewById(R.id.sku_name);
            count = (TextView) view.findViewById(R.id.count);
            properties = (TextView) view.findViewById(R.id.properties);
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
            // With no listener set, the long press is not consumed.
            return false;
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_erp_scatteredtobin_create_good, parent, false);
        RecyclerView.ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        ViewHolder holder = (ViewHolder) holder1;
        JSONObject item = mData.get(position);
        holder.position = position;


        holder.sku_name.setText(item.getString("sku_name"));
        // E.g. count 3 shows as "x3".
        holder.count.setText("x" + item.getString("count"));
        holder.properties.setText(item.getString("properties"));
        // Odd positions are grey and even ones white; the colour is set on every bind because
        // recycled holders keep their last background.
        if (Build.VERSION.SDK_INT >= 16) {
            if (holder.position % 2 != 0) {
                holder.root_view.setBackgroundColor(Color.parseColor("#f4f4f4"));
            } else {
                holder.root_view.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list from the constructor or updateData counts as no rows.
        return mData == null ? 0 : mData.size();
    }
}
