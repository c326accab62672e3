/*
 * A RecyclerView adapter that shows an on-shelve order's SKUs as rows that slide left to reveal a
 * delete button. A boolean array parallel to the data records which rows are slid open: the slide
 * listener sets a flag, and collapseAll closes every flagged row on each scroll and on each
 * refresh. A delete tap only forwards the position and item to a RemoveListener, and the adapter
 * does not remove anything itself.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.adapter;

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
import com.tortarel.JustErp.app.wms.erp.onshelves.model.response.IoIdSkuBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader;
import com.slidecontainer.SlideContainer;

import java.util.ArrayList;
import java.util.List;

public class ErpOnShelvesByOrderSkuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stays null until refreshData runs, and getItemCount counts a null list as empty.
     */
    private List<IoIdSkuBean> mData = null;
    private Context mCtx;
    private LayoutInflater mInflater;
    /**
     * Holds one open flag per adapter position, and is reallocated, all false, whenever the row
     * count changes.
     */
    private boolean[] stateList;
    private RemoveListener mRemoveListener;
    /**
     * Set on attach, and collapsedItem depends on it, so collapsing requires the adapter to be
     * attached already.
     */
    private RecyclerView mRecyclerView;

    public ErpOnShelvesByOrderSkuAdapter(Context ctx) {
        this.mCtx = ctx;
        this.mInflater = LayoutInflater.from(ctx);
    }

    public void setRemoveListener(RemoveListener removeListener) {
        mRemoveListener = removeListener;
    }

    public void refreshData(List<IoIdSkuBean> list) {
        this.mData = list;
        if (this.mData == null) {
            this.mData = new ArrayList<>();
        }
        notifyDataSetChanged();
        // Runs against the previous flag array before it is replaced, so rows left open under the
        // old data get closed on screen.
        collapseAll();
        stateList = new boolean[mData.size()];
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        mRecyclerView.addOnScrollListener(mScrollListener);
    }

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Any scroll closes every open row, so at most the rows opened since the last scroll
            // stay expanded.
            collapseAll();
        }
    };

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnScrollListener(mScrollListener);
    }

    public void collapsedItem(int index) {
        stateList[index] = false;
        // Returns null for an off-screen row; then only the flag is cleared, and bindData
        // collapses the row when it is bound again.
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(index);
        if (holder instanceof SkuViewHolder) {
            ((SkuViewHolder) holder).collapsed();
        }
    }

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

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SkuViewHolder(mInflater.inflate(R.layout.item_on_shelves_by_order_sku, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SkuViewHolder skuViewHolder = (SkuViewHolder) holder;
        skuViewHolder.bindData(position, mData.get(position));
    }

    @Override
    public int getItemCount() {
        int size = mData == null ? 0 : mData.size();
        // Reallocates stateList only when mData's size no longer matches it.
        if (stateList == null || stateList.length != size) {
            // For example, if the list shrinks from 5 to 4 items, a fresh 4-slot array replaces
            // the old one and every open flag is dropped.
            stateList = new boolean[size];
        }
        return size;
    }

    public class SkuViewHolder extends RecyclerView.ViewHolder {

        SlideContainer slideContainer;
        ImageView ivSkuImg;
        TextView tvSkuId;
        TextView tvSkuIid;
        TextView tvSkuWhQty;
        TextView tvSkuQty;
        TextView tvDelete;

        public SkuViewHolder(@NonNull View itemView) {
            super(itemView);
            slideContainer = (SlideContainer) itemView;
            ivSkuImg = itemView.findViewById(R.id.iv_sku_icon);
            tvSkuId = itemView.findViewById(R.id.tv_sku_id);
            tvSkuIid = itemView.findViewById(R.id.tv_i_id);
            tvSkuWhQty = itemView.findViewById(R.id.tv_warehouse_qty);
            tvSkuQty = itemView.findViewById(R.id.tv_on_shelves_qty);
            tvDelete = itemView.findViewById(R.id.tv_delete);
        }

        public void collapsed() {
            slideContainer.collapse();
        }

        public void bindData(final int position, IoIdSkuBean sku) {
            // A reused holder is closed unless its new position is flagged open.
            if (!stateList[position]) {
                slideContainer.collapse();
            }
            // The image URL is derived from sku.pic and loaded into the row's icon.
            SkuImageLoader.gotoShowImgActUrl(mCtx, SkuImageLoader.getImageUrl(sku.pic), ivSkuImg, false);
            tvSkuId.setText(sku.skuId);

            // Builds the item code with the name in full-width brackets when a name is present:
            // iId "A1" with name "Red" gives "A1（Red）", and an empty name gives "A1".
            StringBuilder sb = new StringBuilder();
            sb.append(sku.iId);
            if (StringUtil.isNotEmpty(sku.name)) {
                sb.append("（");
                sb.append(sku.name);
                sb.append("）");
            }
            tvSkuIid.setText(sb.toString());
            tvSkuWhQty.setText(mCtx.getString(R.string.warehouse_qty, DecimalUtil.getShowBigDecimal(sku.default_pack_qty)));
            String localQty = DecimalUtil.getShowBigDecimal(sku.localQty);
            // The first value is the quantity still waiting, qty minus onShelvesQty (10 and 4 give
            // 6); the second is the locally scanned quantity.
            SpannableString spannableString = new SpannableString(mCtx.getString(R.string.on_shelves_wait_and_done,
                    DecimalUtil.getShowBigDecimal(DecimalUtil.subtract(sku.qty, sku.onShelvesQty)),
                    DecimalUtil.getShowBigDecimal(sku.localQty)));
            if (DecimalUtil.greaterThanZero(sku.localQty)) {
                // 设置字体颜色
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), spannableString.length() - localQty.length(),
                        spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tvSkuQty.setText(spannableString);
            slideContainer.setOnSlideLeftListener(new SlideContainer.OnSlideListener() {
                @Override
                public void onSlided(boolean expand) {
                    // The position is captured at bind time, so it is bounds-checked in case the
                    // array was reallocated smaller since then.
                    if (stateList != null && position < stateList.length) {
                        stateList[position] = expand;
                    }
                }
            });
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRemoveListener != null) {
                        // Passes the position captured at bind time together with the item
                        // currently at that index.
                        mRemoveListener.onRemove(position, mData.get(position));
                    }
                }
            });
        }
    }

    public interface RemoveListener {
        void onRemove(int index, IoIdSkuBean ioIdSkuBean);
    }
}
