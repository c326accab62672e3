/*
 * RecyclerView adapter for a list of DataWrapperItem rows. Rows of type 0 show a SkuInfo, and any
 * other type shows an IIdBean. Each row is a SlideContainer that can be slid open to show a delete
 * button, which passes the row's position and item to the RemoveListener. stateList keeps one flag
 * per data position: slide callbacks set it, bindData collapses reused views whose position is not
 * flagged, and scrolling or refreshData collapses every open row. collapsedItem uses
 * mRecyclerView, which is set in onAttachedToRecyclerView, and adds mHeaderCount to turn a data
 * position into an adapter position.
 */
package com.tortarel.JustErp.app.wms.erp.otherinout.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.otherinout.model.IIdBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader;
import com.slidecontainer.SlideContainer;

import java.util.ArrayList;
import java.util.List;

public class ErpOtherOutSkuListAdapter extends RecyclerView.Adapter {
    private Context mCtx;
    private List<DataWrapperItem> mData = null;
    /**
     * Number of adapter positions before the first data row; it is used only when collapsedItem
     * looks up a holder.
     */
    private int mHeaderCount;
    private RemoveListener mRemoveListener;
    /**
     * Set on attach; collapsedItem needs it to find the on-screen holder.
     */
    private RecyclerView mRecyclerView;
    /**
     * One flag per data position, true while that row is slid open. refreshData replaces it with a
     * new all-false array, and getItemCount does so when the data size changes.
     */
    private boolean[] stateList = new boolean[0];

    public ErpOtherOutSkuListAdapter(Context ctx) {
        mCtx = ctx;
        // mInflater is declared below; onCreateViewHolder inflates both row layouts with it.
        mInflater = LayoutInflater.from(mCtx);
    }

    private LayoutInflater mInflater;

    public void setRemoveListener(RemoveListener creator) {
        mRemoveListener = creator;
    }

    public void setHeaderCount(int headerCount) {
        mHeaderCount = headerCount;
    }

    /**
     * Null data becomes an empty list. collapseAll runs over the old flags before they are
     * replaced, so rows slid open for the previous data get collapsed, and then a new all-false
     * array is sized to the new data.
     */
    public void refreshData(List<DataWrapperItem> data) {
        mData = data;
        if (mData == null) {
            mData = new ArrayList<>();
        }
        notifyDataSetChanged();
        collapseAll();
        stateList = new boolean[mData.size()];
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        // Any scroll collapses all open rows, so an open delete button does not stay visible while
        // the list moves.
        mRecyclerView.addOnScrollListener(mScrollListener);
    }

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
        // The listener is taken off on detach so it no longer acts on that RecyclerView.
        recyclerView.removeOnScrollListener(mScrollListener);
    }

    /**
     * Clears the flag first, so a row that is off screen (null holder) is still collapsed by
     * bindData when it is next bound. Example: with mHeaderCount 1, data position 2 is looked up
     * at adapter position 3. The position must be below stateList.length.
     */
    public void collapsedItem(int position) {
        stateList[position] = false;
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(position + mHeaderCount);
        if (holder instanceof SkuViewHolder) {
            ((SkuViewHolder) holder).collapsed();
        } else if (holder instanceof IIdViewHolder) {
            ((IIdViewHolder) holder).collapsed();
        }
    }

    private void collapseAll() {
        // Only rows flagged open are touched, so collapsed rows cost nothing.
        for (int i = 0; i < stateList.length; i++) {
            if (stateList[i]) {
                collapsedItem(i);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type field picks the row layout in onCreateViewHolder.
        return mData.get(position).type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 is a SKU row; every other value falls through to the IId row.
        if (viewType == 0) {
            return new SkuViewHolder(mInflater.inflate(R.layout.layout_erp_other_out_sku_item, parent, false));
        } else {
            return new IIdViewHolder(mInflater.inflate(R.layout.layout_erp_other_out_iid_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The adapter position is used directly as the index into mData.
        if (holder instanceof SkuViewHolder) {
            ((SkuViewHolder) holder).bindData(position, mData.get(position));
        } else if (holder instanceof IIdViewHolder) {
            ((IIdViewHolder) holder).bindData(position, mData.get(position));
        }
    }


    @Override
    public int getItemCount() {
        // Null data counts as zero rows.
        int result = (mData == null) ? 0 : mData.size();
        // A fresh all-false array is made only when the data size no longer matches it.
        if (stateList == null || stateList.length != result) {
            stateList = new boolean[result];
        }
        return result;
    }


    /**
     * Called from either row's delete button with the position and item captured when the row was
     * bound.
     */
    public interface RemoveListener {
        void onRemove(int position, DataWrapperItem data);
    }

    public class SkuViewHolder extends RecyclerView.ViewHolder {
        SlideContainer slideContainer;
        ImageView ivSkuImg;
        TextView tvSkuId, tvSkuNum, tvSkuInfo, tvSkuName, tvSkuBatchInfo, tvDelete, tvBin;

        public SkuViewHolder(@NonNull View itemView) {
            super(itemView);
            slideContainer = (SlideContainer) itemView;
            ivSkuImg = itemView.findViewById(R.id.sku_item_img);
            tvSkuId = itemView.findViewById(R.id.menu_item_sku);
            tvSkuNum = itemView.findViewById(R.id.menu_item_num);
            tvSkuInfo = itemView.findViewById(R.id.menu_item_info);
            tvSkuName = itemView.findViewById(R.id.tv_sku_name);
            tvSkuBatchInfo = itemView.findViewById(R.id.tv_batch_info);
            tvDelete = itemView.findViewById(R.id.tv_delete);
            tvBin = itemView.findViewById(R.id.menu_item_bin);
        }

        public void collapsed() {
            slideContainer.collapse();
        }

        /**
         * A null item returns before any view is touched, so a reused view keeps the text of its
         * previous row.
         */
        public void bindData(final int position, final DataWrapperItem dataWrapperItem) {
            if (dataWrapperItem == null) {
                return;
            }
            // A reused view is collapsed unless this position is flagged open.
            if (!stateList[position]) {
                slideContainer.collapse();
            }
            SkuInfo skuInfo = null;
            if (dataWrapperItem.data instanceof SkuInfo) {
                skuInfo = (SkuInfo) dataWrapperItem.data;
            }
            if (skuInfo == null) {
                return;
            }
            // The URL is built from the SKU's pic field and loaded into the row's image view.
            String imgUrl = SkuImageLoader.getImageUrl(skuInfo.pic);

            SkuImageLoader.gotoShowImgActUrl(mCtx, imgUrl, ivSkuImg, false);
            tvSkuId.setText(skuInfo.SkuId);
            // The prefix " x " is three characters, so the span from index 3 colors only the
            // quantity; for " x 12" just "12" turns red.
            SpannableString ss = new SpannableString(" x " + DecimalUtil.getShowBigDecimal(skuInfo.Qty));
            ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
            ss.setSpan(span, 3, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvSkuNum.setText(ss);
            tvSkuInfo.setText(skuInfo.PropertiesValue);
            tvSkuName.setText(skuInfo.getName());
            // An empty bin hides the bin view and clears its text, so a reused row does not show
            // an old bin.
            if (StringUtil.isEmpty(skuInfo.SkuSnBin)) {
                tvBin.setText("");
                tvBin.setVisibility(View.GONE);
            } else {
                tvBin.setText(skuInfo.SkuSnBin);
                tvBin.setVisibility(View.VISIBLE);
            }
            // Batch text is "BatchId / producedDate". " / expirationDate" is added only when that
            // date is not empty and the "key_expiration_date" preference is true, which defaults
            // to false. Without a BatchId the batch view is hidden.
            String batch = "";
            if (!StringUtil.isEmpty(skuInfo.BatchId)) {
                batch += skuInfo.BatchId + " / " + skuInfo.producedDate;
                if (!StringUtil.isEmpty(skuInfo.expirationDate) && JustSP.get().getBoolean("key_expiration_date", false)) {
                    batch += " / " + skuInfo.expirationDate;
                }
            }
            if (!StringUtil.isEmpty(batch)) {
                tvSkuBatchInfo.setText(batch);
                tvSkuBatchInfo.setVisibility(View.VISIBLE);
            } else {
                tvSkuBatchInfo.setVisibility(View.GONE);
            }

            slideContainer.setOnSlideLeftListener(new SlideContainer.OnSlideListener() {
                @Override
                public void onSlided(boolean isSlided) {
                    // This bounds check skips the update if the array has been replaced with a
                    // shorter one since this row was bound.
                    if (stateList != null && position < stateList.length) {
                        stateList[position] = isSlided;
                    }
                }
            });
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mRemoveListener != null) {
                        // The position captured at bind time indexes the current mData when the
                        // click happens.
                        mRemoveListener.onRemove(position, mData.get(position));
                    }
                }
            });
        }
    }

    /**
     * Row for an IIdBean item. It has the same slide, collapse and delete handling as the SKU row,
     * with only the id and quantity shown.
     */
    public class IIdViewHolder extends RecyclerView.ViewHolder {

        SlideContainer slideContainer;
        TextView tvIId;
        TextView tvINum;
        TextView tvDelete;

        public IIdViewHolder(@NonNull View itemView) {
            super(itemView);
            slideContainer = (SlideContainer) itemView;
            tvIId = itemView.findViewById(R.id.menu_item_iid);
            tvINum = itemView.findViewById(R.id.menu_item_num);
            tvDelete = itemView.findViewById(R.id.tv_delete);
        }

        public void collapsed() {
            slideContainer.collapse();
        }

        public void bindData(final int position, final DataWrapperItem dataWrapperItem) {
            if (dataWrapperItem == null) {
                return;
            }
            // The reused view is collapsed unless this position is flagged open, the same as in
            // the SKU row.
            if (!stateList[position]) {
                slideContainer.collapse();
            }
            IIdBean iidInfo = null;
            if (dataWrapperItem.data instanceof IIdBean) {
                iidInfo = (IIdBean) dataWrapperItem.data;
            }
            if (iidInfo == null) {
                return;
            }
            tvIId.setText(iidInfo.iid);
            // qty is shown as it comes, unlike the SKU row, which formats its quantity through
            // DecimalUtil.
            SpannableString ss = new SpannableString(" x " + iidInfo.qty);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
            ss.setSpan(span, 3, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvINum.setText(ss);
            slideContainer.setOnSlideLeftListener(new SlideContainer.OnSlideListener() {
                @Override
                public void onSlided(boolean isSlided) {
                    if (stateList != null && position < stateList.length) {
                        stateList[position] = isSlided;
                    }
                }
            });
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mRemoveListener != null) {
                        mRemoveListener.onRemove(position, mData.get(position));
                    }
                }
            });
        }
    }
}
