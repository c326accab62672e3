/*
 * Shows a bin's SKU lines during an inventory count task: product image, SKU id, name, properties,
 * the counted localInputQty coloured against the stock qty, and one HTML line per batch. Rows are
 * given at construction or through refreshData. Delete, plus, minus and long-press actions go to
 * SkuEditListener, and quantity taps change the BinSkuItem in place. Whether the read-only
 * quantity text or the plus/minus editor appears depends on hideQtyEdit, which is recomputed on
 * every bind from the serial-number setting and the pandian_qty_edit_task preference. stateList
 * keeps one flag per data row but is reallocated on every getItemCount call.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.BinSkuItem;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader;
import com.slidecontainer.SlideContainer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class InventoryTaskListAdapter extends RecyclerView.Adapter {
    /**
     * Never null after the constructor, which swaps a null list for an empty one.
     */
    private List<BinSkuItem> mData = null;

    private LayoutInflater mInflater;
    private Context mCtx;
    private RecyclerView mRecyclerView;
    /**
     * Number of rows placed before the data rows; collapsedItem adds it to a data index to find
     * the holder.
     */
    private int headerCount = 0;
    /**
     * true 隐藏, false 显示
     */
    boolean hideQtyEdit = WmsConfig.getInstance().getConfig().SkuSnActivated;
    private int from = 0;
    /**
     * Sized to the data list by the constructor and refreshData; getItemCount replaces it as well.
     */
    private boolean[] stateList;

    /**
     * items may be null and then counts as an empty list; the flag array is sized to the list at
     * once.
     */
    public InventoryTaskListAdapter(Context ctx, List<BinSkuItem> items, int from) {
        mCtx = ctx;
        mInflater = LayoutInflater.from(ctx);
        this.from = from;

        mData = items;

        if (mData == null) {
            mData = new ArrayList<>();
        }
        stateList = new boolean[mData.size()];
    }

    /**
     * Receives removals, quantity edits and long presses. While it is null, taps are ignored, but
     * long presses are still consumed.
     */
    private InventoryTaskListAdapter.SkuEditListener mSkuRemoveListener;

    public void setSkuRemoveListener(InventoryTaskListAdapter.SkuEditListener listener) {
        mSkuRemoveListener = listener;
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    /**
     * True when SkuSnActivated is on or pandian_qty_edit_task is off, so both must allow editing
     * for the editor to show. For example, SkuSnActivated off with the preference on gives false.
     */
    private void initQtyEdit() {
        hideQtyEdit = WmsConfig.getInstance().getConfig().SkuSnActivated ||
                !JustSP.get().getBoolean("pandian_qty_edit_task");
    }

    /**
     * 刷新数据
     *
     * @param items
     */
    public void refreshData(List<BinSkuItem> items) {
        // A null list becomes an empty one; the flags are then reset to all closed for the new
        // size.
        mData = items;
        if (mData == null) {
            mData = new ArrayList<>();
        }
        notifyDataSetChanged();

        stateList = new boolean[mData.size()];
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Needed by collapsedItem to find visible holders; no scroll listener is registered here.
        mRecyclerView = recyclerView;
    }

    /**
     * 收缩指定item
     *
     * @param pos
     */
    public void collapsedItem(int pos) {
        // pos is a data index below stateList.length. The holder is looked up at pos + headerCount
        // and is null when the row is off screen; then only the flag changes.
        stateList[pos] = false;
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(pos + headerCount);
        if (viewHolder instanceof ViewHolder) {
            ((ViewHolder) viewHolder).collapsed();
        }
    }

    /**
     * Walks stateList and collapses each row flagged true.
     */
    private void collapseAll() {
        if (stateList == null) {
            return;
        }
        for (int i = 0; i < stateList.length; i++) {
            if (stateList[i]) {
                collapsedItem(i);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout; the holder does not depend on the root view's type.
        return new ViewHolder(mInflater.inflate(R.layout.layout_erp_inventory_task_item, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // position is used directly as the data index, without subtracting headerCount.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).bindData(position, mData.get(position));
        }
    }

    @Override
    public int getItemCount() {
        int size = mData == null ? 0 : mData.size();
        // Each call discards the flags and allocates an all-false array of the current size.
        stateList = new boolean[size];
        return size;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivSkuImg;
        TextView tvSkuId;
        TextView tvSkuNum;
        TextView tvSkuNumEx;
        TextView tvSkuInfo;
        TextView tvSkuName;
        TextView tvSkuBatchInfo;
        View addBtn;
        View minusBtn;
        TextView tvMQty;
        TextView tvDelete;
        SlideContainer slideContainer;
        View qtyLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            ivSkuImg = itemView.findViewById(R.id.sku_item_img);
            tvSkuId = itemView.findViewById(R.id.menu_item_sku);
            tvSkuNum = itemView.findViewById(R.id.menu_item_num);
            tvSkuNumEx = itemView.findViewById(R.id.menu_item_num_ex);
            tvSkuInfo = itemView.findViewById(R.id.menu_item_info);
            tvSkuName = itemView.findViewById(R.id.tv_sku_name);
            tvSkuBatchInfo = itemView.findViewById(R.id.tv_batch_info);
            tvDelete = itemView.findViewById(R.id.tv_delete);
            qtyLayout = itemView.findViewById(R.id.qty_layout);
            addBtn = itemView.findViewById(R.id.sku_add_btn);
            minusBtn = itemView.findViewById(R.id.sku_subtract_btn);
            tvMQty = itemView.findViewById(R.id.tv_qty);
        }

        /**
         * Has an empty body, so collapsedItem here only clears the flag.
         */
        public void collapsed() {
        }

        /**
         * Fills the row and installs listeners that capture pos and data as they were at bind
         * time. A null bean returns at once and leaves the previous content.
         */
        public void bindData(int pos, final BinSkuItem data) {
            if (data == null) {
                return;
            }
            // Rows with an empty sku_id still take an adapter position but are hidden. Visibility
            // is set both ways because holders are recycled.
            if (StringUtil.isEmpty(data.sku_id)) {
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);
            }

            initQtyEdit();

            SkuImageLoader.gotoShowImgActUrl(mCtx, SkuImageLoader.getImageUrl(data.pic), ivSkuImg, false);
            tvSkuId.setText(data.sku_id);
            // The text is " x " followed by localInputQty; the span from index 3 colours only the
            // number.
            SpannableString spannableString = new SpannableString(" x " + DecimalUtil.getShowBigDecimal(data.localInputQty));
            int txtColor;
            // localInputQty above qty gives color_rate_100, below gives red, and equal gives
            // black_text. For example, a count of 4 against a stock of 6 gives red.
            if (DecimalUtil.greaterThan(data.localInputQty, data.qty)) {
                txtColor = mCtx.getResources().getColor(R.color.color_rate_100);
            } else if (DecimalUtil.smallerThan(data.localInputQty, data.qty)) {
                txtColor = Color.RED;
            } else {
                txtColor = mCtx.getResources().getColor(R.color.black_text);
            }
            spannableString.setSpan(new ForegroundColorSpan(txtColor), 3, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvSkuNum.setText(spannableString);
            // Exactly one of the two is visible: hideQtyEdit true shows the read-only text, and
            // false shows the editor.
            tvSkuNum.setVisibility(hideQtyEdit ? View.VISIBLE : View.GONE);
            qtyLayout.setVisibility(hideQtyEdit ? View.GONE : View.VISIBLE);
            tvMQty.setText(DecimalUtil.getShowBigDecimal(data.localInputQty));
            tvMQty.setTextColor(txtColor);
            // The pre-count stock is always shown here, with no switch to hide it.
            tvSkuNumEx.setText("盘点前库存：" + DecimalUtil.getShowBigDecimal(data.qty));
            tvSkuInfo.setText(data.propertiesValue);
            tvSkuName.setText(data.name);
            // Builds HTML with one line per batch, joined by <br />: " pb_id", then ",pb_date" and
            // ",pb_supplier_name" when they are non-empty, then a grey " * binQty", then " * qty"
            // when the batch qty is above zero. For example, P1 with no date, supplier S, binQty 3
            // and qty 5 gives " P1,S * 3 * 5".
            StringBuilder batchVal = new StringBuilder();
            // batchInfoList is dereferenced directly, so the bean must carry a non-null list.
            if (!data.batchInfoList.isEmpty()) {
                for (int i = 0; i < data.batchInfoList.size(); i++) {
                    if (i > 0) {
                        batchVal.append("<br />");
                    }
                    batchVal.append(" ").append(data.batchInfoList.get(i).pb_id);
                    if (!StringUtil.isEmpty(data.batchInfoList.get(i).pb_date)) {
                        batchVal.append(",").append(data.batchInfoList.get(i).pb_date);
                    }
                    if (!StringUtil.isEmpty(data.batchInfoList.get(i).pb_supplier_name)) {
                        batchVal.append(",").append(data.batchInfoList.get(i).pb_supplier_name);
                    }
                    batchVal.append("<font color='" + "#535353" + "'>").append(" * ").append(DecimalUtil.getShowBigDecimal(data.batchInfoList.get(i).binQty)).append("</font>");

                    // Batches with a counted qty of zero or less show only their bin qty.
                    if (DecimalUtil.greaterThanZero(data.batchInfoList.get(i).qty)) {

                        // This batch's counted qty is compared with this batch's binQty, and
                        // only for isInventory items. For example, qty 5 against binQty
                        // 3 gives green, and against binQty 8 gives red. Without isInventory the
                        // colour stays grey.
                        if (DecimalUtil.greaterThan(data.batchInfoList.get(i).qty, data.batchInfoList.get(i).binQty) && data.isInventory) {
                            batchVal.append("<font color='" + "#22ac38" + "'>");
                        } else if (DecimalUtil.smallerThan(data.batchInfoList.get(i).qty, data.batchInfoList.get(i).binQty) && data.isInventory) {
                            batchVal.append("<font color='" + "#FF0000" + "'>");
                        } else {
                            batchVal.append("<font color='" + "#535353" + "'>");
                        }
                        batchVal.append(" * ");
                        batchVal.append(DecimalUtil.getShowBigDecimal(data.batchInfoList.get(i).qty));
                        batchVal.append("</font>");
                    }
                }
            }

            // With no batches the text stays empty and the line is removed from the layout.
            if (!StringUtil.isEmpty(batchVal)) {
                // Html.fromHtml turns the <br /> and font tags into line breaks and coloured
                // spans.
                tvSkuBatchInfo.setText(Html.fromHtml(batchVal.toString()));
                tvSkuBatchInfo.setVisibility(View.VISIBLE);
            } else {
                tvSkuBatchInfo.setVisibility(View.GONE);
            }

            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSkuRemoveListener != null) {
                        mSkuRemoveListener.onSkuRemove(pos, mData.get(pos));
                    }
                }
            });
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The increase is ignored when hideQtyEdit is set or no listener exists.
                    // Otherwise it adds one to localInputQty in place, and the listener must
                    // refresh the display.
                    if (hideQtyEdit) {
                        return;
                    }
                    if (mSkuRemoveListener == null) {
                        return;
                    }
                    data.localInputQty = DecimalUtil.add(data.localInputQty, BigDecimal.ONE);
                    mSkuRemoveListener.onSkuQtyEdit(pos, mData.get(pos));
                }
            });

            minusBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hideQtyEdit) {
                        return;
                    }
                    if (mSkuRemoveListener == null) {
                        return;
                    }
                    // Subtracts one and clamps at zero: 3 becomes 2, 0.5 becomes -0.5 and then 0,
                    // and 0 stays 0.
                    data.localInputQty = DecimalUtil.subtract(data.localInputQty, BigDecimal.ONE);
                    if (DecimalUtil.smallerAndEqualZero(data.localInputQty)) {
                        data.localInputQty = BigDecimal.ZERO;
                    }
                    mSkuRemoveListener.onSkuQtyEdit(pos, mData.get(pos));
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mSkuRemoveListener == null) {
                        return true;
                    }
                    mSkuRemoveListener.onItemLongClick(data);
                    return true;
                }
            });
        }
    }

    /**
     * The positions passed are data indexes as captured at bind time.
     */
    public interface SkuEditListener {
        /**
         * 条码删除事件监听
         *
         * @param pos
         */
        void onSkuRemove(int pos, BinSkuItem data);

        /**
         * sku数量修改事件
         *
         * @param pos
         * @param data
         */
        void onSkuQtyEdit(int pos, BinSkuItem data);

        /**
         * Receives only the bean, with no position.
         */
        void onItemLongClick(BinSkuItem data);
    }
}
