/*
 * Shows the SKU lines of an inventory count task as swipeable rows. Each row gets the product
 * image, SKU id, name, properties, batch text and the counted Qty coloured against the pre-count
 * InQty, and its delete, plus and minus taps go out through SkuEditListener. stateList holds one
 * open/closed flag per data position: slides set it, while scrolling and refreshData collapse
 * every open row. headerCount shifts data positions to adapter positions when a visible holder is
 * looked up. Quantity taps change the bean in place and leave re-display to the listener.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.tortarel.JustErp.app.wms.erp.inventorycount.model.TaskItemSkuInfoBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant;
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader;
import com.slidecontainer.SlideContainer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ErpInventoryTaskSkuListAdapter extends RecyclerView.Adapter {
    /**
     * Stays null until refreshData runs; until then getItemCount reports zero rows, so nothing is
     * bound.
     */
    private List<TaskItemSkuInfoBean> mData = null;

    private LayoutInflater mInflater;
    private Context mCtx;
    private RecyclerView mRecyclerView;
    /**
     * Number of rows placed before the data rows in the RecyclerView; collapsedItem adds it to a
     * data index to find the matching holder.
     */
    private int headerCount;
    /**
     * true 隐藏, false 显示
     */
    boolean hideQtyEdit = WmsConfig.getInstance().getConfig().SkuSnActivated;
    /**
     * Chooses which preference key initQtyEdit reads; any value other than 1 to 4 leaves
     * hideQtyEdit as it was.
     */
    private int from = 0;
    /**
     * When false, bindData leaves the pre-count stock text empty instead of showing InQty.
     */
    private boolean isShowQty = true;
    /**
     * One flag per data position, true while that row is slid open; refreshData and getItemCount
     * allocate it as all false.
     */
    private boolean[] stateList;

    /**
     * Rows stay empty until refreshData supplies a list.
     */
    public ErpInventoryTaskSkuListAdapter(Context ctx, int from) {
        mCtx = ctx;
        mInflater = LayoutInflater.from(ctx);
        this.from = from;
    }

    /**
     * Receives both removal and quantity-edit events; while it is null, delete and plus/minus taps
     * are ignored.
     */
    private SkuEditListener mSkuRemoveListener;

    public void setSkuRemoveListener(SkuEditListener listener) {
        mSkuRemoveListener = listener;
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    /**
     * Sets hideQtyEdit to true when SkuSnActivated is on or the preference picked by from is off.
     * For example, with from 2, SkuSnActivated off and pandian_qty_edit_single_sku on, hideQtyEdit
     * becomes false.
     */
    private void initQtyEdit() {
        if (from == 1) {
            hideQtyEdit = WmsConfig.getInstance().getConfig().SkuSnActivated ||
                    !JustSP.get().getBoolean("pandian_qty_edit_binsku");
        } else if (from == 2) {
            hideQtyEdit = WmsConfig.getInstance().getConfig().SkuSnActivated ||
                    !JustSP.get().getBoolean("pandian_qty_edit_single_sku");
        } else if (from == 3) {
            hideQtyEdit = WmsConfig.getInstance().getConfig().SkuSnActivated ||
                    !JustSP.get().getBoolean(SpConstant.PANDIAN_QTY_EDIT_TOUR);
        } else if (from == 4) {
            hideQtyEdit = WmsConfig.getInstance().getConfig().SkuSnActivated ||
                    !JustSP.get().getBoolean("pandian_qty_edit_task");
        }
    }

    /**
     * 刷新数据
     *
     * @param items
     */
    public void refreshData(List<TaskItemSkuInfoBean> items) {
        // A null list becomes an empty one, so later mData.get and size calls need no null check.
        mData = items;
        if (mData == null) {
            mData = new ArrayList<>();
        }
        notifyDataSetChanged();
        // Runs over the old flags before they are replaced, closing any row still slid open on
        // screen; the next step then resets every flag to closed for the new list size.
        collapseAll();
        stateList = new boolean[mData.size()];
    }

    public void setShowQty(boolean isShowQty) {
        this.isShowQty = isShowQty;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so collapsedItem can find visible holders; collapsedItem needs the adapter attached
        // before it runs.
        mRecyclerView = recyclerView;
        recyclerView.addOnScrollListener(mScrollListener);
    }

    /**
     * Any scroll, in either direction, closes every open row.
     */
    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            collapseAll();
        }
    };

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Detaching stops scrolls of that RecyclerView from collapsing rows through this adapter.
        recyclerView.removeOnScrollListener(mScrollListener);
    }

    /**
     * 收缩指定item
     *
     * @param pos
     */
    public void collapsedItem(int pos) {
        // pos is a data index and must be below stateList.length. The flag is cleared even when
        // the row is off screen; there findViewHolderForAdapterPosition returns null and no view
        // is touched.
        stateList[pos] = false;
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(pos + headerCount);
        if (viewHolder instanceof ViewHolder) {
            ((ViewHolder) viewHolder).collapsed();
        }
    }

    private void collapseAll() {
        if (stateList == null) {
            return;
        }
        // Only rows flagged open are collapsed, so closed rows cause no holder lookup.
        for (int i = 0; i < stateList.length; i++) {
            if (stateList[i]) {
                collapsedItem(i);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, and its root must be a SlideContainer for the cast in
        // ViewHolder.
        return new ViewHolder(mInflater.inflate(R.layout.layout_erp_inventory_sku_item, parent, false));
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
        // A null list counts as zero rows.
        int size = mData == null ? 0 : mData.size();
        // stateList is replaced with an all-false array only when its length no longer matches
        // mData.
        if (stateList == null || stateList.length != size) {
            stateList = new boolean[size];
        }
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
            // The inflated root itself is the SlideContainer; any other root type throws
            // ClassCastException here.
            slideContainer = (SlideContainer) itemView;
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
         * Closes this row's slide menu; collapsedItem reaches it through the holder found for a
         * data index.
         */
        public void collapsed() {
            slideContainer.collapse();
        }

        /**
         * Fills the row for data index pos and installs listeners that keep using pos and data as
         * they were at bind time. A null bean returns at once and leaves the recycled row showing
         * its previous content.
         */
        public void bindData(int pos, final TaskItemSkuInfoBean data) {
            if (data == null) {
                return;
            }

            // A recycled view may still be open from another position, so it is closed unless this
            // position is flagged open.
            if (!stateList[pos]) {
                slideContainer.collapse();
            }
            initQtyEdit();

            SkuImageLoader.gotoShowImgActUrl(mCtx, SkuImageLoader.getImageUrl(data.pic), ivSkuImg, false);
            tvSkuId.setText(data.SkuId);
            // The text is " x " followed by the formatted Qty; the span starting at index 3
            // colours only the number and leaves the prefix in the default colour.
            SpannableString spannableString = new SpannableString(" x " + DecimalUtil.getShowBigDecimal(data.Qty));
            int txtColor;
            // Qty above InQty gives color_rate_100, below gives red, and equal gives black_text.
            // For example, Qty 5 with InQty 3 gives color_rate_100, and Qty 2 with InQty 3 gives
            // red.
            if (DecimalUtil.greaterThan(data.Qty, data.InQty)) {
                txtColor = mCtx.getResources().getColor(R.color.color_rate_100);
            } else if (DecimalUtil.smallerThan(data.Qty, data.InQty)) {
                txtColor = Color.RED;
            } else {
                txtColor = mCtx.getResources().getColor(R.color.black_text);
            }
            spannableString.setSpan(new ForegroundColorSpan(txtColor), 3, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvSkuNum.setText(spannableString);
            // Replaces the value initQtyEdit just computed with the item's isInventory flag.
            // Because hideQtyEdit is a shared adapter field, the plus and minus handlers read
            // whatever value the most recently bound row left there at tap time.
            hideQtyEdit = data.isInventory;
            tvSkuNum.setVisibility(hideQtyEdit ? View.VISIBLE : View.GONE);
            // The quantity editor layout is hidden for every row, whatever hideQtyEdit holds.
            qtyLayout.setVisibility(View.GONE);
            tvMQty.setText(DecimalUtil.getShowBigDecimal(data.Qty));
            tvMQty.setTextColor(txtColor);
            tvSkuNumEx.setText(isShowQty ? "盘点前库存：" + DecimalUtil.getShowBigDecimal(data.InQty) : "");
            tvSkuInfo.setText(data.PropertiesValue);
            tvSkuName.setText(data.getName());
            String batchVal = "";
            // Only beans with a BatchId get batch text: "BatchId / producedDate", plus " /
            // expirationDate" when that date is non-empty and key_expiration_date is on (default
            // off). For example, B1, D1 and E1 with the preference on give "B1 / D1 / E1".
            if (!StringUtil.isEmpty(data.BatchId)) {
                batchVal = data.BatchId + " / " + data.producedDate;
                batchVal += StringUtil.isEmpty(data.expirationDate) ? "" :
                        (JustSP.get().getBoolean("key_expiration_date", false) ? " / " + data.expirationDate : "");
            }
            // Without batch text the line is removed from the layout, so the row does not keep a
            // recycled view's text.
            if (!StringUtil.isEmpty(batchVal)) {
                tvSkuBatchInfo.setText(batchVal);
                tvSkuBatchInfo.setVisibility(View.VISIBLE);
            } else {
                tvSkuBatchInfo.setVisibility(View.GONE);
            }

            slideContainer.setOnSlideLeftListener(new SlideContainer.OnSlideListener() {
                @Override
                public void onSlided(boolean isOpen) {
                    // Guards against a flag array that was reallocated smaller after this row was
                    // bound.
                    if (stateList == null || pos >= stateList.length) {
                        return;
                    }
                    stateList[pos] = isOpen;
                }
            });

            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSkuRemoveListener != null) {
                        // Fetches the bean from mData at tap time, using the bind-time pos.
                        mSkuRemoveListener.onSkuRemove(pos, mData.get(pos));
                    }
                }
            });
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The increase is ignored when hideQtyEdit is set or no listener exists.
                    // Otherwise it adds one to Qty on the bean in place, and the listener must
                    // refresh the display.
                    if (hideQtyEdit) {
                        return;
                    }
                    if (mSkuRemoveListener == null) {
                        return;
                    }
                    data.Qty = DecimalUtil.add(data.Qty, BigDecimal.ONE);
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
                    // Subtracts one and clamps at zero: Qty 3 becomes 2, Qty 0.5 becomes -0.5 and
                    // then 0, and Qty 0 stays 0.
                    data.Qty = DecimalUtil.subtract(data.Qty, BigDecimal.ONE);
                    if (DecimalUtil.smallerAndEqualZero(data.Qty)) {
                        data.Qty = BigDecimal.ZERO;
                    }
                    mSkuRemoveListener.onSkuQtyEdit(pos, mData.get(pos));
                }
            });
        }
    }

    /**
     * Callback for row actions; the positions passed are data indexes as captured at bind time.
     */
    public interface SkuEditListener {
        /**
         * sku删除事件监听
         *
         * @param pos
         */
        void onSkuRemove(int pos, TaskItemSkuInfoBean data);

        /**
         * sku数量修改事件
         *
         * @param pos
         * @param data
         */
        void onSkuQtyEdit(int pos, TaskItemSkuInfoBean data);
    }
}
