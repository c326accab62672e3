/*
 * Shows a list of SkuInfo rows in a RecyclerView, each row wrapped in a SlideContainer that slides
 * left to reveal a delete button, with an optional plus/minus quantity editor. One boolean per
 * data item in stateList records which rows are slid open. Scrolling, refreshData and
 * collapsedItem use those flags to close rows through the holders the attached RecyclerView finds,
 * so collapsedItem needs onAttachedToRecyclerView to have run first. Quantity edits are clamped,
 * written straight into the SkuInfo held in the list, and reported to the DateUpdateListener
 * together with the old-minus-new difference; delete taps are only reported, never applied here.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.incount.ui.dialog.ErpInCountEditDialog;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader;
import com.slidecontainer.SlideContainer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ErpCommonRemoveSkuListAdapter extends RecyclerView.Adapter {

    private Context mCtx;
    /**
     * Replaced by reference in refreshData; getItemCount treats null as zero rows.
     */
    private List<SkuInfo> mData = null;
    private LayoutInflater mInflater;
    private DateUpdateListener mDateUpdateListener;
    /**
     * Added to a data position in collapsedItem to get the adapter position of that row's holder.
     */
    private int mHeaderCount;
    /**
     * When true, bindData hides the static " x qty" text and shows the editable plus/minus row
     * instead.
     */
    private boolean canEditNum;

    private boolean isShowNum;
    private boolean isShowBin;

    public ErpCommonRemoveSkuListAdapter(Context ctx) {
        this.mCtx = ctx;
        mInflater = LayoutInflater.from(ctx);
    }

    public void setSkuRemoveListener(DateUpdateListener listener)
    {
        mDateUpdateListener = listener;
    }

    public void setCanEditNum(boolean isEdit) {
        canEditNum = isEdit;
    }

    public void setShowNum(boolean isShowNum) {
        this.isShowNum = isShowNum;
    }

    public void setShowBin(boolean isShowBin) {
        this.isShowBin = isShowBin;
    }

    public void setHeaderCount(int headerCount) {
        mHeaderCount = headerCount;
    }

    /**
     * A null list becomes an empty list. Rows open under the old data are collapsed while the old
     * stateList still marks them, and only then is stateList reset to all-false at the new size.
     */
    public void refreshData(List<SkuInfo> list)
    {
        mData = list;
        if (mData == null) {
            mData = new ArrayList<SkuInfo>();
        }
        notifyDataSetChanged();
        collapseAll();
        stateList = new boolean[mData.size()];
    }

    private RecyclerView mRecyclerView;

    /**
     * Keeps the RecyclerView so collapsedItem can look up holders, and hooks scrolling so open
     * rows close on any movement.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        mRecyclerView.addOnScrollListener(mScrollListener);
    }

    /**
     * Fires for any dx or dy, so even a one-pixel scroll closes every open row.
     */
    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            collapseAll();
        }
    };

    /**
     * Unhooks the scroll listener; mRecyclerView keeps its reference.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnScrollListener(mScrollListener);
    }

    /**
     * Position is a data index and must lie inside stateList. A row that is off screen has no
     * holder, so only its flag is cleared, and bindData collapses it when it is next bound.
     */
    public void collapsedItem(int position) {
        stateList[position] = false;
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(position + mHeaderCount);
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).collapsed();
        }
    }

    /**
     * True at index i while data row i is slid open; set by the slide listener that bindData
     * installs.
     */
    private boolean[] stateList;

    /**
     * Does nothing before stateList has been created by getItemCount or refreshData.
     */
    private void collapseAll() {
        if (stateList == null) return;
        for (int i = 0; i < stateList.length; i++) {
            if (stateList[i]) {
                collapsedItem(i);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.layout_erp_common_sku_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).bindData(position, mData.get(position));
        }
    }

    @Override
    public int getItemCount() {
        int size = mData == null ? 0 : mData.size();
        // A new all-false array is made only when the data size no longer matches stateList.
        if (stateList == null || stateList.length != size) {
            stateList = new boolean[size];
        }
        return size;
    }

    /**
     * Callbacks for the row actions; this adapter changes the list only by writing Qty into items.
     */
    public interface DateUpdateListener
    {
        public void onSkuRemove(int position, SkuInfo data);

        /**
         * The BigDecimal argument is the old quantity minus the new one: 5 changed to 3 gives 2,
         * and 5 changed to 6 gives -1.
         */
        void onQtyModify(int position, SkuInfo data,BigDecimal BigDecimal);
    }

    /**
     * Caches the row's views; the layout root must be a SlideContainer because the constructor
     * casts itemView to one.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        SlideContainer slideContainer;
        ImageView ivSkuImg;
        TextView tvSkuId;
        TextView tvSkuNum;
        TextView tvSkuInfo;
        TextView tvSkuName;
        TextView tvSkuBatchInfo;
        TextView tvDelete;
        public ImageView mCountDownTv;
        public TextView mCountQtyTv;
        public ImageView mCountUpTv;
        public LinearLayout mNumEditLl;
        public TextView mTvCommonText;

        public ViewHolder(View itemView) {
            super(itemView);
            slideContainer = (SlideContainer) itemView;
            ivSkuImg = itemView.findViewById(R.id.sku_item_img);
            tvSkuId = itemView.findViewById(R.id.menu_item_sku);
            tvSkuNum = itemView.findViewById(R.id.menu_item_num);
            tvSkuInfo = itemView.findViewById(R.id.menu_item_info);
            tvSkuName = itemView.findViewById(R.id.tv_sku_name);
            tvSkuBatchInfo = itemView.findViewById(R.id.tv_batch_info);
            tvDelete = itemView.findViewById(R.id.tv_delete);
            mNumEditLl = itemView.findViewById(R.id.ll_num_edit);
            mCountDownTv = itemView.findViewById(R.id.count_down_btn);
            mCountUpTv = itemView.findViewById(R.id.count_up_btn);
            mCountQtyTv = itemView.findViewById(R.id.count_qty_edit);
            mTvCommonText = itemView.findViewById(R.id.tv_common_text);
        }

        public void collapsed() {
            slideContainer.collapse();
        }

        /**
         * A null item returns before any view or listener is touched.
         */
        public void bindData(final int position, final SkuInfo data) {
            if (data == null) {
                return;
            }
            // A recycled holder may still be slid open from another row, so it is closed unless
            // this row is flagged open.
            if (!stateList[position]) {
                slideContainer.collapse();
            }
            SkuImageLoader.gotoShowImgActUrl(mCtx, SkuImageLoader.getImageUrl(data.pic), ivSkuImg, false);
            tvSkuId.setText(data.SkuId);
            // The span starts at index 3, just past " x ", so only the number is red: " x 12"
            // colours "12".
            SpannableString ss = new SpannableString(" x " + DecimalUtil.getShowBigDecimal(data.Qty));
            ss.setSpan(new ForegroundColorSpan(Color.RED), 3, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置指定位置textview的字体颜色
            tvSkuNum.setText(ss);
            tvSkuInfo.setText(data.PropertiesValue);
            tvSkuName.setText(data.getName());
            //刷新生产批次信息 效期信息
            String batchInfo = "";
            // Built only when BatchId is present, e.g. "B01 / producedDate", with " /
            // expirationDate" appended when the expiration date is non-empty and the
            // key_expiration_date preference is true.
            if (!StringUtil.isEmpty(data.BatchId)) {
                batchInfo = data.BatchId + " / " + data.producedDate
                        + (StringUtil.isEmpty(data.expirationDate) ? "" :
                        (JustSP.get().getBoolean("key_expiration_date", false) ? " / " + data.expirationDate : ""));
            }
            if (!StringUtil.isEmpty(batchInfo)) {
                tvSkuBatchInfo.setText(batchInfo);
                tvSkuBatchInfo.setVisibility(View.VISIBLE);
            } else {
                tvSkuBatchInfo.setVisibility(View.GONE);
            }

            // The listener keeps the position from bind time; the bounds check guards against
            // refreshData having replaced stateList with a shorter array.
            slideContainer.setOnSlideLeftListener(new SlideContainer.OnSlideListener() {
                @Override
                public void onSlided(boolean canScroll) {
                    if (stateList == null || position >= stateList.length) {
                        return;
                    }
                    stateList[position] = canScroll;
                }
            });

            // Passes the bound position and the item at that position; removing it and refreshing
            // is left to the listener.
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDateUpdateListener != null) {
                        mDateUpdateListener.onSkuRemove(position, mData.get(position));
                    }
                }
            });

            // Shown when either flag is set, but the text is only set here when isShowNum is true.
            mTvCommonText.setVisibility(isShowNum || isShowBin ? View.VISIBLE : View.GONE);

            if (isShowNum) {
                mTvCommonText.setText("盘点前库存：" + DecimalUtil.getShowBigDecimal(data.InQty));
            }

            if (isShowBin) {
                mTvCommonText.setVisibility(View.VISIBLE);
            }
            if (canEditNum) {
                tvSkuNum.setVisibility(View.GONE);
                mNumEditLl.setVisibility(View.VISIBLE);
                // The editor text shows data.Qty; the plus, minus and dialog handlers below read
                // this text rather than data.Qty.
                mCountQtyTv.setText(DecimalUtil.getShowBigDecimal(data.Qty));
                mCountQtyTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String numStr = mCountQtyTv.getText().toString().trim();
                        // The dialog opens pre-filled with the currently shown quantity.
                        ErpInCountEditDialog countEditDialog = new ErpInCountEditDialog(mCtx, numStr, new ErpInCountEditDialog.OnNumberConfirmListener() {
                            @Override
                            public void onNumberConfirm(String number) {
                                try {
                                    BigDecimal NewQty = DecimalUtil.toBigDecimal(number);
                                    // Clamps the entered value: 0 or -3 become 1, and anything
                                    // above QtyUtil.getLocalQtyMax() becomes that maximum.
                                    if (DecimalUtil.smallerAndEqualZero(NewQty)) {
                                        NewQty = BigDecimal.ONE;
                                    } else if (DecimalUtil.greaterThan(NewQty, QtyUtil.getLocalQtyMax())) {
                                        NewQty = DecimalUtil.toBigDecimal(QtyUtil.getLocalQtyMax());
                                    }
                                    updateQty(position, data, NewQty);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        countEditDialog.show();
                    }
                });

                mCountDownTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String numStr = mCountQtyTv.getText().toString().trim();
                        try {
                            BigDecimal NewQty = DecimalUtil.toBigDecimal(numStr);
                            // Steps down only while above 1, so 1 stays 1; updateQty still runs
                            // and reports a difference of 0.
                            if (DecimalUtil.greaterThan(NewQty, 1)) {
                                NewQty = DecimalUtil.subtract(NewQty, 1);
                            }
                            updateQty(position, data, NewQty);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });

                mCountUpTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String numStr = mCountQtyTv.getText().toString().trim();
                        try {
                            BigDecimal NewQty = DecimalUtil.toBigDecimal(numStr);
                            // Steps up only while below the local maximum; at the maximum the
                            // value is kept and a difference of 0 is reported.
                            if (DecimalUtil.smallerThan(NewQty, QtyUtil.getLocalQtyMax())) {
                                NewQty = DecimalUtil.add(NewQty, 1);
                            }
                            updateQty(position, data, NewQty);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else {
                tvSkuNum.setVisibility(View.VISIBLE);
                mNumEditLl.setVisibility(View.GONE);
            }
        }


        /**
         * Updates the editor text, takes the old-minus-new difference before overwriting data.Qty,
         * and so changes the SkuInfo in the list itself. For example, Qty 4 and NewQty 7 store 7
         * and report -3 to onQtyModify.
         */
        private void updateQty(int position, SkuInfo data, BigDecimal NewQty) {
            mCountQtyTv.setText(DecimalUtil.getShowBigDecimal(NewQty));
            BigDecimal lastQty = DecimalUtil.subtract(data.Qty, NewQty);
            data.Qty = DecimalUtil.toBigDecimal(NewQty);
            if (mDateUpdateListener != null) {
                mDateUpdateListener.onQtyModify(position, data, lastQty);
            }
        }
    }


}
