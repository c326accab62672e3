/*
 * Fills the counter grid nested in a batch pick row. Each ItemInfo cell shows a label and ' x'
 * plus its quantity, and the cell's background color encodes its state. In double pick-seed mode
 * the label is binId and the color comes from the status text. Otherwise the label is counter_id +
 * 1 and the color comes from isDelete and isSeed, with seed coloring only when isSeed is set.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.picksku.PickInfoBean;
import com.tortarel.JustErp.common.util.StringUtil;

import java.util.List;

/**
 * 批次单--拣货跟拣货查看-数量格布局的adapter
 */
public class BatchCounterAdapter extends RecyclerView.Adapter<BatchCounterAdapter.ViewHolder> {

    private Context mContext;
    private List<PickInfoBean.ItemInfo> mData;
    private boolean isSeed, isDoublePickSeed;

    public BatchCounterAdapter(Context mContext, List<PickInfoBean.ItemInfo> data, boolean isSeed, boolean isDoublePickSeed) {
        this.mData = data;
        this.mContext = mContext;
        this.isSeed = isSeed;
        this.isDoublePickSeed = isDoublePickSeed;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.counter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PickInfoBean.ItemInfo data = mData.get(position);
        holder.mTvQty.setText(" x" + data.qty);
        // mutate gives this cell its own copy of the background, so setColor does not repaint
        // other views sharing the drawable's state. The cast assumes the tv_bin_id background is a
        // GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) holder.mTvBinId.getBackground().mutate();
        // The text color is reset to black on every bind because holders are recycled; only the
        // picked states below switch it to white.
        holder.mTvBinId.setTextColor(mContext.getResources().getColor(R.color.black));


            if (isDoublePickSeed) {//双跟单
                holder.mTvBinId.setText(data.binId);
                // Status is matched in any case; a status other than Delete, Normal or Stock gets
                // a white cell.
                if(StringUtil.equalsIgnoreCase(data.status,"Delete")){//删除
                    drawable.setColor(mContext.getResources().getColor(R.color.red));
                }else if(StringUtil.equalsIgnoreCase(data.status,"Normal")){//拣货
                    drawable.setColor(mContext.getResources().getColor(R.color.green_text));
                    holder.mTvBinId.setTextColor(mContext.getResources().getColor(R.color.white));
                }else if(StringUtil.equalsIgnoreCase(data.status,"Stock")){//缺货
                    drawable.setColor(mContext.getResources().getColor(R.color.deep_yellow));
                }else{//未拣货
                    drawable.setColor(mContext.getResources().getColor(R.color.white));
                }

            } else {
                // counter_id is shown one-based, e.g. 0 displays as 1.
                holder.mTvBinId.setText(String.valueOf(data.counter_id + 1));

                if (isSeed) {//跟单

                    // Deletion is checked first, so a deleted cell is red even when its isSeed is
                    // set.
                    if(data.isDelete) {
                        drawable.setColor(mContext.getResources().getColor(R.color.red));
                    }else if (data.isSeed) {//拣货
                        drawable.setColor(mContext.getResources().getColor(R.color.green_text));
                        holder.mTvBinId.setTextColor(mContext.getResources().getColor(R.color.white));
                    } else {//缺货
                        drawable.setColor(mContext.getResources().getColor(R.color.deep_yellow));
                    }

                } else {//拣货
                    // Without seed mode only deletion is colored; every other cell stays white.
                    if(data.isDelete)//删除
                        drawable.setColor(mContext.getResources().getColor(R.color.red));
                    else//未拣货
                        drawable.setColor(mContext.getResources().getColor(R.color.white));
                }
            }

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mData == null ? 0 : mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvBinId;
        private TextView mTvQty;

        public ViewHolder(View v) {
            super(v);
            mTvBinId =  itemView.findViewById(R.id.tv_bin_id);
            mTvQty =  itemView.findViewById(R.id.tv_qty);
        }
    }
}
