/*
 * Shows SKUs to be seeded, grouped by bin, as one flat list of header rows and item rows.
 * appendData walks the beans in order and inserts a header, carrying the bin id, whenever a bean's
 * binId differs (ignoring case) from the current group's. It then wraps each bean as an item row
 * in mList, and getItemViewType, onBindViewHolder and getItemCount all read from mList.
 * mSourceDate keeps the raw beans so that a later append can continue the last bin group without a
 * second header. Item rows open P2DSeedDialog and pass the confirmed quantity and the row's flat
 * position to OnActionListener.
 */
package com.tortarel.JustErp.app.wms.erp.topspeedsale.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.topspeedsale.dialog.P2DSeedDialog;
import com.tortarel.JustErp.app.wms.erp.topspeedsale.model.response.P2DSeedListSkuBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.adapter.DataWrapperViewHolder;
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem;
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader;
import com.tortarel.JustErp.lib.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import net.jaltador.small.Small;

public class P2DSeedListAdapter extends RecyclerView.Adapter<DataWrapperViewHolder> {

    /**
     * These values are stored in DataWrapperItem.type and returned unchanged by getItemViewType;
     * onCreateViewHolder builds an item row for any type other than VIEW_TYPE_HEAD.
     */
    public static final int VIEW_TYPE_HEAD = 0;
    public static final int VIEW_TYPE_ITEM = 1;

    private final ErpBaseActivity mContext;
    /**
     * Raw beans in the order they arrived; appendData reads only its last entry, to decide whether
     * the next bean starts a new bin group.
     */
    private final List<P2DSeedListSkuBean> mSourceDate = new ArrayList<>();
    /**
     * The rows actually displayed: header rows hold the bin id as a String and item rows hold the
     * bean, so the adapter position counts headers too.
     */
    private final List<DataWrapperItem> mList = new ArrayList<>();

    private OnActionListener mListener;

    public P2DSeedListAdapter(ErpBaseActivity activity, OnActionListener listener) {
        this.mContext = activity;
        this.mListener = listener;
    }

    public void setOnItemClickListener(OnActionListener listener) {
        this.mListener = listener;
    }

    /**
     * 重置所有数据
     */
    public void refreshData(List<P2DSeedListSkuBean> skuBeans) {
        // Both lists are cleared together so that appendData sees no previous bin and opens the
        // first group with a header.
        this.mSourceDate.clear();
        this.mList.clear();
        // Empty input still needs a notify so the cleared list is drawn; otherwise appendData does
        // the notify.
        if (CommonUtil.isEmptyList(skuBeans)) {
            notifyDataSetChanged();
            return;
        }
        appendData(skuBeans);
    }

    /**
     * 追加数据
     */
    public void appendData(List<P2DSeedListSkuBean> skuBeans) {
        if (!CommonUtil.isEmptyList(skuBeans)) {
            // Null means no previous bin, so the first incoming bean always gets a header.
            P2DSeedListSkuBean lastSkuBean = null;
            if (!mSourceDate.isEmpty()) {
                lastSkuBean = mSourceDate.get(mSourceDate.size() - 1);
            }
            for (P2DSeedListSkuBean skuBean : skuBeans) {
                // Example: the last stored binId is "A01" and the new beans have A01, a01, B02;
                // the first two join the existing group with no header (case-insensitive match),
                // and B02 adds a header, giving item, item, head B02, item.
                if (lastSkuBean == null || !StringUtil.equalsIgnoreCase(lastSkuBean.binId, skuBean.binId)) {
                    mList.add(new DataWrapperItem(VIEW_TYPE_HEAD, skuBean.binId));
                    lastSkuBean = skuBean;
                }
                mList.add(new DataWrapperItem(VIEW_TYPE_ITEM, skuBean));
            }
            // Added only after the loop, so the last-bean lookup above saw only earlier data.
            mSourceDate.addAll(skuBeans);
            // A full refresh is used because headers and items may both be inserted.
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list itself, so changes by the caller alter the displayed rows without any
     * notify.
     */
    public List<DataWrapperItem> getData() {
        return mList;
    }

    @Override
    public DataWrapperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEAD) {
            return new HeadHolder(LayoutInflater.from(mContext).inflate(R.layout.item_p2d_seed_header, parent, false));
        } else {
            return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_p2d_seed_content, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull DataWrapperViewHolder holder, int position) {
        // The position is the flat index in mList, headers included, and item holders pass it on
        // to the listener.
        holder.bindData(mList.get(position), position);
    }

    /**
     * 根据下标返回对应的type
     */
    @Override
    public int getItemViewType(int position) {
        return mList.get(position).type;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Static because it needs no adapter state, only the bin id in the item.
     */
    public static class HeadHolder extends DataWrapperViewHolder {
        private final TextView tvBinId;
        private final View vSpace;

        public HeadHolder(View itemView) {
            super(itemView);
            tvBinId = itemView.findViewById(R.id.tv_seed_bin);
            vSpace = itemView.findViewById(R.id.v_space);
        }

        @Override
        public void bindData(DataWrapperItem item, int position) {
            super.bindData(item);
            if (item.data instanceof String) {
                tvBinId.setText((String)item.data);
            }
            // Only the header at position 0 hides its spacer, so the list starts with no gap while
            // later groups are separated.
            vSpace.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Not static, because its click handlers use the adapter's mContext and mListener.
     */
    public class ItemHolder extends DataWrapperViewHolder {
        private final ImageView ivIcon;
        private final TextView tvSkuId;
        private final TextView tvSkuName;
        private final TextView tvTotalQty;
        private final TextView tvWaitSeedQtyName;
        private final TextView tvWaitSeedQty;
        private final TextView tvSeedDone;
        private final TextView tvSeedBtn;
        private final ImageView ivEdit;

        public ItemHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_sku_icon);
            tvSkuId = itemView.findViewById(R.id.tv_sku_id);
            tvSkuName = itemView.findViewById(R.id.tv_sku_name);
            tvTotalQty = itemView.findViewById(R.id.tv_total_qty);
            tvWaitSeedQtyName = itemView.findViewById(R.id.tv_wait_seed_qty_name);
            tvWaitSeedQty = itemView.findViewById(R.id.tv_wait_seed_qty);
            tvSeedDone = itemView.findViewById(R.id.tv_seed_done);
            tvSeedBtn = itemView.findViewById(R.id.tv_seed);
            ivEdit = itemView.findViewById(R.id.iv_edit);
        }

        @Override
        public void bindData(DataWrapperItem item, int position) {
            super.bindData(item);
            if (item.data instanceof P2DSeedListSkuBean) {
                final P2DSeedListSkuBean skuBean = (P2DSeedListSkuBean)item.data;
                tvSkuId.setText(skuBean.skuId);
                tvSkuName.setText(skuBean.name);

                // The image is loaded with Small.getContext(), not the adapter's activity.
                SkuImageLoader.gotoShowImgActUrl(Small.getContext(), skuBean.pic, ivIcon, false);

                tvTotalQty.setText(String.valueOf(skuBean.totalQty));
                tvWaitSeedQty.setText(String.valueOf(skuBean.waitSeedQty));

                // A row counts as finished only when seededQty exactly equals totalQty; the seed
                // button becomes INVISIBLE, keeping its space, while the wait-quantity views
                // become GONE.
                if (skuBean.totalQty == skuBean.seededQty) { //已播完
                    tvWaitSeedQtyName.setVisibility(View.GONE);
                    tvWaitSeedQty.setVisibility(View.GONE);
                    tvSeedDone.setVisibility(View.VISIBLE);
                    tvSeedBtn.setVisibility(View.INVISIBLE);
                } else {
                    tvWaitSeedQtyName.setVisibility(View.VISIBLE);
                    tvWaitSeedQty.setVisibility(View.VISIBLE);
                    tvSeedDone.setVisibility(View.GONE);
                    tvSeedBtn.setVisibility(View.VISIBLE);
                }

                // Listeners are set again on every bind so that they capture this bind's bean and
                // position.
                ivEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Modify mode starts the dialog at seededQty, so newQty is the complete
                        // seeded count rather than a difference.
                        new P2DSeedDialog(mContext, P2DSeedDialog.TYPE_MODIFY, skuBean, new P2DSeedDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm(int type, P2DSeedListSkuBean skuBean, int newQty) {
                                if (mListener != null) {
                                    mListener.onSeedModify(type, skuBean, newQty, position);
                                }
                            }
                        }).show();
                    }
                });

                tvSeedBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Seed mode starts the dialog at waitSeedQty, and surSeedQty is the amount
                        // for this round; both paths use onSeedModify, and the type argument tells
                        // them apart.
                        new P2DSeedDialog(mContext, P2DSeedDialog.TYPE_SEED, skuBean, new P2DSeedDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm(int type, P2DSeedListSkuBean skuBean, int surSeedQty) {
                                if (mListener != null) {
                                    mListener.onSeedModify(type, skuBean, surSeedQty, position);
                                }
                            }
                        }).show();
                    }
                });
            }
        }
    }

    /**
     * The receiver must branch on type (P2DSeedDialog.TYPE_SEED or TYPE_MODIFY) to know whether
     * newQty is an amount to add or a total seeded count.
     */
    public interface OnActionListener {
        void onSeedModify(int type, P2DSeedListSkuBean skuBean, int newQty, int position);
    }
}
