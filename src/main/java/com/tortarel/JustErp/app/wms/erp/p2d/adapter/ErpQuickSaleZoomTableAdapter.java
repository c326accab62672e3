/*
 * Fills a RecyclerView grid of cells from ZoomInfoModel entries. A cell with a name but no bin
 * shows that name, coloured by hasValue. Any other cell shows its bin, coloured by which _rate
 * band it falls in. Clicks and long clicks on a cell go to an optional listener with the position
 * recorded at bind time. updateData swaps the list and redraws every cell.
 */
package com.tortarel.JustErp.app.wms.erp.p2d.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.QuickSale.ZoomInfoModel;
import com.tortarel.JustErp.lib.style.view.AutofitTextView;

import java.util.List;

/**
 * 格子（bin）的 Adapter
 */

public class ErpQuickSaleZoomTableAdapter extends RecyclerView.Adapter {
    /**
     * May be null; getItemCount then reports zero so nothing is bound.
     */
    private List<ZoomInfoModel> mData;
    private OnRecyclerViewListener onRecyclerViewListener;
    private Context mContext;
    private String TAG = "ErpQuickSaleZoomTableAdapter";


    //向外暴露点击事件的接口
    public interface OnRecyclerViewListener {

        //点击事件
        void onItemClick(int position, View v);

        //长按事件
        boolean onItemLongClick(int position);
    }

    //要将点击事件暴露方法
    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        // A null listener is allowed; clicks are then ignored and long clicks report unhandled.
        this.onRecyclerViewListener = onRecyclerViewListener;
    }


    public void updateData(List<ZoomInfoModel> zoomInfoModelList) {
        mData = zoomInfoModelList;
        notifyDataSetChanged();
    }


    //构造函数
    public ErpQuickSaleZoomTableAdapter(List<ZoomInfoModel> mList, Context context) {
        //显示数据的list
        mData = mList;
        this.mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //加载布局并返回ViewHolder
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflates against the parent for its layout params but does not attach, because
        // RecyclerView adds the view itself.
        View itemView = inflater.inflate(R.layout.item_erp_quick_sale_zoom, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        //绑定数据，并记录下该view的位置
        ZoomInfoModel zoomInfoModel = mData.get(position);
        // Saved so the click handlers report the position this holder was last bound to; it
        // changes on every rebind.
        viewHolder.position = position;
        // The name branch needs both a null bin and a non-null name; when both are null the else
        // branch runs and shows null as the bin text.
        if (zoomInfoModel.bin == null && zoomInfoModel.name != null) {
            viewHolder.tv_zoom.setText(zoomInfoModel.name);
            if (zoomInfoModel.hasValue){
                viewHolder.ll_zoom.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
            }else {
                viewHolder.ll_zoom.setBackgroundColor(mContext.getResources().getColor(R.color.gray_hint));
            }
        } else {
            viewHolder.tv_zoom.setText(zoomInfoModel.bin);
            // Bands are checked from the top down. Exactly 1 gives the 100 colour, 0.85 the 80
            // colour, 0.6 the 50, 0.4 the 30, and 0.2 the 0 colour. A rate above 1, such as 1.2,
            // fails the equality test and lands in the 80 band.
            if (zoomInfoModel._rate == 1) {
                viewHolder.ll_zoom.setBackgroundColor(mContext.getResources().getColor(R.color.color_rate_100));
            } else if (zoomInfoModel._rate >= 0.8) {
                viewHolder.ll_zoom.setBackgroundColor(mContext.getResources().getColor(R.color.color_rate_80));
            } else if (zoomInfoModel._rate >= 0.5) {
                viewHolder.ll_zoom.setBackgroundColor(mContext.getResources().getColor(R.color.color_rate_50));
            } else if (zoomInfoModel._rate >= 0.3) {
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

    //自定义ViewHolder，持有布局
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        AutofitTextView tv_zoom;
        LinearLayout ll_zoom;
        /**
         * Set in onBindViewHolder, not taken from the holder's adapter position.
         */
        int position;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_zoom = itemView.findViewById(R.id.tv_zoom);
            ll_zoom = itemView.findViewById(R.id.ll_zoom);
            // The holder itself handles both events, so each bound cell forwards its stored
            // position.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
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
                // The listener's answer decides whether the long press is consumed; without a
                // listener it is not.
                return onRecyclerViewListener.onItemLongClick(position);
            }
            return false;
        }
    }

}
