/*
 * Shows BinSkuItem rows in a RecyclerView, each with a main line and a batch line that are built
 * as HTML strings and rendered with Html.fromHtml. The main line holds the SKU id, optionally the
 * required quantity, and any entered quantity, coloured by how it compares with the required one.
 * The batch line lists each batch, and its visibility follows two WmsConfig flags read on every
 * bind. A long press hands the row's item to the listener given at construction.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.BinSkuItem;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;

import java.util.List;

public class TaskItemSkuAdapter extends RecyclerView.Adapter<TaskItemSkuAdapter.ViewHolder> {


    private List<BinSkuItem> list;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Only the value 2 changes the output, by adding the required quantity after the SKU id; it
     * applies to rows bound after it is set.
     */
    private int mShowSkuType;
    /**
     * May be null; the long-press handler checks this before calling it and still consumes the
     * press.
     */
    private OnItemLongClickListener mItemClickListener;

    public interface OnItemLongClickListener {
        void onItemLongClick(BinSkuItem itemSku);
    }

    public TaskItemSkuAdapter(List<BinSkuItem> list, Context context, OnItemLongClickListener listener) {
        this.list = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        mItemClickListener = listener;
    }

    public void setShowSkuType(int showSkuType) {
        mShowSkuType = showSkuType;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BinSkuItem item = list.get(position);
        // Rows without a SKU id are blanked and lose their long-press handler, because a recycled
        // holder would otherwise keep the previous row's text and listener.
        if (StringUtil.isEmpty(item.sku_id)) {
            holder.mTvContent.setText(null);
            holder.mTvBatch.setText(null);
            holder.itemView.setOnLongClickListener(null);
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(item.sku_id);
        // Example: SKU "A1" with qty 5 and type 2 gives "A1 * 5".
        if (mShowSkuType == 2) {
            //商品sku[码*数量0]
            builder.append(" * ");
            builder.append(DecimalUtil.getShowBigDecimal(item.qty));
        }

        // The entered quantity is appended only when it is positive. If it is greater than qty the
        // colour is #22ac38, if smaller #FF0000, and if equal #535353. Example: qty 5 with input 3
        // gives "A1 * 5" followed by " * 3" in #FF0000.
        if (DecimalUtil.greaterThanZero(item.localInputQty)) {
            if (DecimalUtil.greaterThan(item.localInputQty, item.qty)) {
                //输入量大于规定量
                builder.append("<font color='#22ac38'>");
            } else if (DecimalUtil.smallerThan(item.localInputQty, item.qty)) {
                //输入量小于规定量
                builder.append("<font color='#FF0000'>");
            } else {
                builder.append("<font color='#535353'>");
            }
            builder.append(" * ");
            builder.append(DecimalUtil.getShowBigDecimal(item.localInputQty));
            builder.append("</font>");
        }
        holder.mTvContent.setText(Html.fromHtml(builder.toString()));
        // A new handler is set on every bind and captures this row's item, so a recycled view
        // reports the item it currently shows.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemLongClick(item);
                }
                // Returning true consumes the long press even when no listener is set.
                return true;
            }
        });
        // batchInfoList is used without a null check, so it must be non-null for every item that
        // has a SKU id.
        if (!item.batchInfoList.isEmpty()) {
            StringBuilder batchBuilder = new StringBuilder();
            for (int i = 0; i < item.batchInfoList.size(); i++) {
                // The separator goes before every entry except the first, so each batch appears on
                // its own line.
                if (i > 0) {
                    batchBuilder.append("<br />");
                }
                // Each entry reads " pb_id[,pb_date][,pb_supplier_name] * binQty", and the date
                // and supplier parts are left out when empty.
                batchBuilder.append(" ");
                batchBuilder.append(item.batchInfoList.get(i).pb_id);
                if (!StringUtil.isEmpty(item.batchInfoList.get(i).pb_date)) {
                    batchBuilder.append(",");
                    batchBuilder.append(item.batchInfoList.get(i).pb_date);
                }
                if (!StringUtil.isEmpty(item.batchInfoList.get(i).pb_supplier_name)) {
                    batchBuilder.append(",");
                    batchBuilder.append(item.batchInfoList.get(i).pb_supplier_name);
                }

                // binQty is always shown in the neutral colour, whatever its value.
                batchBuilder.append("<font color='#535353'>");
                batchBuilder.append(" * ");
                batchBuilder.append(DecimalUtil.getShowBigDecimal(item.batchInfoList.get(i).binQty));
                batchBuilder.append("</font>");
                // A second " * qty" appears only when the batch qty is positive. Its colour
                // compares this batch's qty with this batch's binQty, and only when isInventory
                // is true.
                if (DecimalUtil.greaterThanZero(item.batchInfoList.get(i).qty)) {
                    if (DecimalUtil.greaterThan(item.batchInfoList.get(i).qty, item.batchInfoList.get(i).binQty) && item.isInventory) {
                        //输入量大于规定量
                        batchBuilder.append("<font color='#22ac38'>");
                    } else if (DecimalUtil.smallerThan(item.batchInfoList.get(i).qty, item.batchInfoList.get(i).binQty) && item.isInventory) {
                        //输入量小于规定量
                        batchBuilder.append("<font color='#FF0000'>");
                    } else {
                        batchBuilder.append("<font color='#535353'>");
                    }
                    batchBuilder.append(" * ");
                    batchBuilder.append(DecimalUtil.getShowBigDecimal(item.batchInfoList.get(i).qty));
                    batchBuilder.append("</font>");
                }
            }
            holder.mTvBatch.setText(Html.fromHtml(batchBuilder.toString()));
        } else {
            holder.mTvBatch.setText(null);
        }
        // The batch line shows only when both EnableProducedBatch and IsAllowMultipleBatchByBin
        // are true; its text is set even when it stays hidden.
        holder.mTvBatch.setVisibility(WmsConfig.getInstance().getConfig().EnableProducedBatch && WmsConfig.getInstance().getConfig().IsAllowMultipleBatchByBin ? View.VISIBLE : View.GONE);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_task_item_sku, parent, false));
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty RecyclerView.
        return list == null ? 0 : list.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mTvContent, mTvBatch;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvContent = itemView.findViewById(R.id.tv_content);
            mTvBatch = itemView.findViewById(R.id.tv_batch);
        }

    }


}
