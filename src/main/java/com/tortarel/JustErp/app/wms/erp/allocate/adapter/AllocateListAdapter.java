/*
 * Lists allocation orders, each row showing its number, date and remark and holding an inner list
 * of its SKU lines built with AllocSubSkuAdapter. Whether a row's SKU panel is open is remembered
 * in a set of order numbers rather than in the views, so the state survives recycling and
 * scrolling. Clicking the row or any of its SKU lines reports the whole order to one listener.
 * setData must be called before the list is first laid out, because that is where the inflater is
 * created.
 */
package com.tortarel.JustErp.app.wms.erp.allocate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.BaseViewHolder;
import com.tortarel.JustErp.app.wms.erp.allocate.model.AllocateBean;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AllocateListAdapter extends RecyclerView.Adapter<AllocateListAdapter.ItemHolder> {
    private Context mCtx;
    /**
     * Caller's list, kept by reference; null counts as empty.
     */
    private List<AllocateBean> mData = null;
    private LayoutInflater mInflater;
    public interface OnItemClickListener {
        void onItemClick(AllocateBean bean);
    }

    /**
     * Order numbers (IoId) whose SKU panel is open; orders sharing an IoId share one open state.
     */
    private Set<String> mOpenSetting = new HashSet<>();

    private OnItemClickListener onItemClickListener;

    public AllocateListAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.onItemClickListener = l;
    }

    /**
     * Replaces the list and creates the inflater that onCreateViewHolder needs, then redraws all
     * rows.
     */
    public void setData(List<AllocateBean> data) {
        mData = data;
        mInflater = LayoutInflater.from(mCtx);
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(mInflater.inflate(R.layout.adapter_allocate_list_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.bindData(mCtx, position);
    }

    @Override
    public int getItemCount() {
        return (mData == null || mData.isEmpty()) ? 0 : mData.size();
    }

    /**
     * Forgets every open panel without redrawing; rows already on screen keep their look until
     * they are bound again, for example after setData.
     */
    public void clearOpenStatus(){
        mOpenSetting.clear();
    }

    public class ItemHolder extends BaseViewHolder {
        private TextView mIoId;
        private TextView mStatus;
        private TextView mCreator;
        private TextView mCreated;
        private TextView mRemark;
        private ImageView mOpen;
        private RecyclerView mSkuList;
        private LinearLayout mSkuContainer;

        AllocSubSkuAdapter adapter;

        public ItemHolder(View itemView) {
            super(itemView);
            mIoId = itemView.findViewById(R.id.item_po_id);
            mStatus = itemView.findViewById(R.id.item_status);
            mCreator = itemView.findViewById(R.id.item_seller);
            mCreated = itemView.findViewById(R.id.item_created);
            mRemark = itemView.findViewById(R.id.item_remark);
            mOpen = itemView.findViewById(R.id.item_open);
            mSkuContainer = itemView.findViewById(R.id.ll_skus);
            mSkuList = itemView.findViewById(R.id.item_sku_list);

            // The inner list gets its layout manager once per holder; only its adapter changes on
            // each bind.
            mSkuList.setLayoutManager(new LinearLayoutManager(mCtx));
        }

        @Override
        public void bindData(Context mContext, int position) {
            super.bindData(mContext, position);
            final AllocateBean bean = mData.get(position);
            // A fresh inner adapter is made on each bind, so the inner list never shows the lines
            // of an order this holder displayed earlier.
            adapter = new AllocSubSkuAdapter(mCtx);
            mSkuList.setAdapter(adapter);
            adapter.setData(bean.Items);
            // An inner SKU click is forwarded as a click on the parent order; the SkuInfo itself
            // is dropped.
            adapter.setOnItemClickListener(new AllocSubSkuAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(AllocateBean.SkuInfo info) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(bean);
                    }
                }
            });

            mIoId.setText(bean.IoId);
            mCreated.setText(bean.IoDate);
            mRemark.setText(bean.Remark);
            // Visibility is set from the set on every bind because the holder may have been open
            // for a different order before it was recycled.
            if (mOpenSetting.contains(bean.IoId)) {
                mSkuContainer.setVisibility(View.VISIBLE);
            } else {
                mSkuContainer.setVisibility(View.GONE);
            }

            mOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle reads the panel's current visibility and updates the set to
                    // match, keeping the set and the view in step for this order.
                    if (mSkuContainer.getVisibility() == View.VISIBLE) {
                        mSkuContainer.setVisibility(View.GONE);
                        mOpenSetting.remove(bean.IoId);
                    } else {
                        mSkuContainer.setVisibility(View.VISIBLE);
                        mOpenSetting.add(bean.IoId);
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(bean);
                    }
                }
            });
        }
    }
}
