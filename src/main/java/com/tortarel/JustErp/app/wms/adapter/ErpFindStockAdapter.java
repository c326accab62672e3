/*
 * Binds SkuLocationModel rows (location name, bin, quantities, batch) into a ListBaseAdapter list
 * and keeps a single selection across rows. Tapping a row or its checkbox writes isChecked into
 * the model, clears the previously selected model and checkbox through lastCheckIndex and
 * lastCheckBox, and exposes the current choice in selectedModel. mBin highlights the matching
 * location name. When enabled in WmsConfig, the shown quantity has the frozen quantity taken off,
 * and the pre-reserved stock gives an available figure.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.wms.SkuLocationModel;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;

public class ErpFindStockAdapter extends ListBaseAdapter<SkuLocationModel> {
    /**
     * The checkbox view checked last, unchecked when another box is picked.
     */
    private CheckBox lastCheckBox = null;
    /**
     * Data index of the last pick; -1 until the first pick.
     */
    private int lastCheckIndex = -1;
    /**
     * The model picked by the user, or null after the current box is unchecked.
     */
    public SkuLocationModel selectedModel = null;
    /**
     * Location name drawn in the highlight colour when a row's name equals it.
     */
    public String mBin = "";
    /**
     * Checkboxes appear only when this is true and the row's name or bin contains "-".
     */
    public boolean showCheckBox = false;

    public ErpFindStockAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_find_stock;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {

        TextView binNumberText = (TextView) holder.getView(R.id.tv_dialog_find_stock_bin_number);
        TextView binText = (TextView) holder.getView(R.id.tv_dialog_find_stock_bin);
        TextView numberText = (TextView) holder.getView(R.id.tv_dialog_find_stock_number);
        TextView preReduceStockText = (TextView) holder.getView(R.id.tv_dialog_find_stock_pre_reduce_stock);
        TextView qtyText = (TextView) holder.getView(R.id.tv_dialog_find_stock_qty);
        LinearLayout qtyLayout = (LinearLayout) holder.getView(R.id.layout_qty);
        LinearLayout batchInfoLayout = (LinearLayout) holder.getView(R.id.layout_batch_info);
        TextView batchIdText = (TextView) holder.getView(R.id.tv_batch_id);
        TextView producedDateText = (TextView) holder.getView(R.id.tv_produced_date);
        RelativeLayout itemLayout = (RelativeLayout) holder.getView(R.id.layout_item);
        CheckBox checkBox = (CheckBox) holder.getView(R.id.box);
        // A row tap always checks the box, then runs the same single-selection bookkeeping as a
        // checkbox click, so selectedModel becomes this row.
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox.setChecked(true);

                // Drops clicks whose captured position no longer falls inside the current list.
                if (mDataList == null || position >= mDataList.size()) {
                    return;
                }
                mDataList.get(position).isChecked = checkBox.isChecked();
                if (lastCheckBox != null && lastCheckBox != checkBox) {
                    lastCheckBox.setChecked(false);
                }
                // Clears the flag on the previously chosen model even when its row is off screen.
                if (lastCheckIndex >= 0 && lastCheckIndex != position) {
                    int lastIndex = lastCheckIndex;
                    mDataList.get(lastIndex).isChecked = false;
                }
                lastCheckBox = checkBox;
                lastCheckIndex = position;

                if (checkBox.isChecked()) {
                    selectedModel = mDataList.get(position);
                } else {
                    selectedModel = null;
                }
            }
        });

        // A direct checkbox click can also uncheck the box, which leaves selectedModel null.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDataList == null || position >= mDataList.size()) {
                    return;
                }
                mDataList.get(position).isChecked = checkBox.isChecked();
                if (lastCheckBox != null && lastCheckBox != checkBox) {
                    lastCheckBox.setChecked(false);
                }
                if (lastCheckIndex >= 0 && lastCheckIndex != position) {
                    int lastIndex = lastCheckIndex;
                    mDataList.get(lastIndex).isChecked = false;
                }
                lastCheckBox = checkBox;
                lastCheckIndex = position;

                if (checkBox.isChecked()) {
                    selectedModel = mDataList.get(position);
                } else {
                    selectedModel = null;
                }
            }

        });

        // Views are reused, so the box is always reset from the model's isChecked.
        checkBox.setChecked(mDataList.get(position).isChecked);
        if (showCheckBox && (mDataList.get(position).name.contains("-") || mDataList.get(position).bin.contains("-"))) {
            ViewUtil.setLeftBtnImg(checkBox, 20);
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setCompoundDrawables(null, null, null, null);
            checkBox.setVisibility(View.GONE);
        }


        if (!mDataList.get(position).name.isEmpty()) {
            binNumberText.setVisibility(View.VISIBLE);
            binNumberText.setText(mDataList.get(position).name);
            // Blue when the name equals mBin, grey otherwise.
            int color = Color.parseColor(TextUtils.equals(mDataList.get(position).name, mBin) ? "#0c9af8" : "#535353");
            binNumberText.setTextColor(color);
        } else {
            binNumberText.setVisibility(View.GONE);
        }

        if (!mDataList.get(position).bin.isEmpty()) {
            // Bin text is bold only when it contains the fixed marker text.
            binText.getPaint().setFakeBoldText(mDataList.get(position).bin.contains("仓位"));
            binText.setVisibility(View.VISIBLE);
            binText.setText(mDataList.get(position).bin);
        } else {
            binText.setVisibility(View.GONE);
        }

        if (!mDataList.get(position).qty.isEmpty()) {
            String qty = mDataList.get(position).qty;
            // With pack freeze on, the shown quantity is qty minus freeze_qty, e.g. 10 and 3 give
            // "7"; on a parse error the raw qty string is kept.
            if (WmsConfig.getInstance().getConfig().IsOpenWmsPackFreeze) {
                try {
                    qty = String.valueOf(StringUtil.toInt(qty) - StringUtil.toInt(mDataList.get(position).freeze_qty));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            qtyLayout.setVisibility(View.VISIBLE);
            // With pre-reserved stock, three labels are shown: stock, pre-reserved, and available
            // as stock minus pre-reserved, e.g. 7 and 2 give 5. Without it, a single quantity
            // label is shown.
            if (StringUtil.isNotEmpty(mDataList.get(position).pre_reduce_stock)) {
                numberText.setText("库存" + ":" + qty);
                preReduceStockText.setText("预占" + ":" + mDataList.get(position).pre_reduce_stock);
                qtyText.setText("可用" + ":" + (StringUtil.toInt(qty) - StringUtil.toInt(mDataList.get(position).pre_reduce_stock)));
            } else {
                numberText.setText("数量：" + qty);
            }
        } else {
            qtyLayout.setVisibility(View.GONE);
        }

        // The batch row appears only when batchid is non-empty; otherwise its texts are left as
        // they were.
        batchInfoLayout.setVisibility(StringUtil.isNotEmpty(mDataList.get(position).batchid) ? View.VISIBLE : View.GONE);
        if (StringUtil.isNotEmpty(mDataList.get(position).batchid)) {
            batchIdText.setText("生产批次号：" + mDataList.get(position).batchid);
            producedDateText.setText("生产日期：" + mDataList.get(position).produced_date);
        }
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    public void setBin(String bin) {
        mBin = bin;
    }
}
