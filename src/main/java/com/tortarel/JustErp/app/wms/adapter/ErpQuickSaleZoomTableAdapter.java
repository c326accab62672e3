/*
 * Draws a grid of ZoomInfoModel cells in a RecyclerView. A cell is either a named zone, coloured
 * by whether it has a value, or a bin, coloured by the band its _rate falls in. Each ViewHolder
 * remembers the position it was last bound to. It forwards clicks and long clicks with that
 * position to an optional OnRecyclerViewListener. updateData replaces the list and redraws every
 * cell.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.QuickSale.ZoomInfoModel;
import com.tortarel.JustErp.lib.style.view.AutofitTextView;

import java.util.List;

public class ErpQuickSaleZoomTableAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<ZoomInfoModel> mData;
    private String TAG = "ErpQuickSaleZoomTableAdapter";


    /**
     * Callback for taps on cells. The boolean from onItemLongClick is handed back to the view as
     * whether the long click was consumed.
     */
    public interface OnRecyclerViewListener {
        void onItemClick(int position, View view);

        boolean onItemLongClick(int position);
    }

    private OnRecyclerViewListener onRecyclerViewListener;

    public ErpQuickSaleZoomTableAdapter(List<ZoomInfoModel> data, Context context) {
        this.mData = data;
        this.mContext = context;
    }

    /**
     * 设置回调监听
     */
    public void setOnRecyclerViewListener(OnRecyclerViewListener listener) {
        this.onRecyclerViewListener = listener;
    }

    /**
     * Replaces the list reference and rebinds every visible cell; a null list shows an empty grid.
     */
    public void updateData(List<ZoomInfoModel> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_erp_quick_sale_zoom, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;
        ZoomInfoModel info = mData.get(position);
        // Stored so the holder's click handlers can report which item was tapped. It is refreshed
        // on every bind, so a recycled holder reports its new item.
        viewHolder.position = position;
        // A cell with no bin but a name is a zone heading: blue when hasValue is set, grey
        // otherwise. Every other cell goes down the bin branch, including one where both bin and
        // name are null.
        if (info.bin == null && info.name != null) {
            viewHolder.tv_zoom.setText(info.name);

            if (info.hasValue) {
                viewHolder.ll_zoom.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
            } else {
                viewHolder.ll_zoom.setBackgroundColor(mContext.getResources().getColor(R.color.gray_hint));
            }

        } else {
            viewHolder.tv_zoom.setText(info.bin);
            // Rate bands are checked from the top: exactly 1, then at least 0.8, 0.5 and 0.3, else
            // the lowest colour. For example, 0.65 misses 1 and 0.8 and lands in the 0.5 band,
            // while 0.999 lands in the 0.8 band.
            if (info._rate == 1) {
                viewHolder.ll_zoom.setBackgroundColor(mContext.getResources().getColor(R.color.color_rate_100));
            } else if (info._rate >= 0.8) {
                viewHolder.ll_zoom.setBackgroundColor(mContext.getResources().getColor(R.color.color_rate_80));
            } else if (info._rate >= 0.5) {
                viewHolder.ll_zoom.setBackgroundColor(mContext.getResources().getColor(R.color.color_rate_50));
            } else if (info._rate >= 0.3) {
                viewHolder.ll_zoom.setBackgroundColor(mContext.getResources().getColor(R.color.color_rate_30));
            } else {
                viewHolder.ll_zoom.setBackgroundColor(mContext.getResources().getColor(R.color.color_rate_0));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        AutofitTextView tv_zoom;
        LinearLayout ll_zoom;
        int position;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_zoom = (AutofitTextView) itemView.findViewById(R.id.tv_zoom);
            ll_zoom = (LinearLayout) itemView.findViewById(R.id.ll_zoom);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored while no listener has been set.
            if (onRecyclerViewListener != null) {
                onRecyclerViewListener.onItemClick(position, v);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (onRecyclerViewListener != null) {
                return onRecyclerViewListener.onItemLongClick(position);
            }
            // Without a listener the long click is reported as not consumed, so the view treats it
            // as unhandled.
            return false;
        }

    }
}
