/*
 * Shows offline seeding requests grouped by wave as an expandable list backed by one flat list of
 * DataWrapperItem rows. refreshData fills it with one header per wave. Tapping a header flips that
 * wave's localIsOpen flag and either inserts the wave's requests as item rows right after the
 * header or strips them out, then redraws everything. Header buttons hand the wave id to
 * OnItemOptionListener for resubmitting or deleting. The row type stored in each wrapper decides
 * which holder and layout onCreateViewHolder builds.
 */
package com.tortarel.JustErp.app.wms.erp.seed.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.seed.model.SeedReqBean;
import com.tortarel.JustErp.app.wms.erp.seed.model.SeedReqWaveBean;
import com.tortarel.JustErp.lib.logic.adapter.DataWrapperViewHolder;
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem;
import com.tortarel.JustErp.lib.logic.view.CpButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ErpOfflineWaveListAdapter extends RecyclerView.Adapter<DataWrapperViewHolder> {

    /**
     * Used both as the inflater context and to format the header strings.
     */
    private ErpBaseActivity mContext;
    /**
     * May be null; each callback checks it before calling.
     */
    private OnItemOptionListener mListener;
    /**
     * Flat list of header and item rows in display order; expanding and collapsing edit it in
     * place.
     */
    private final List<DataWrapperItem> mList = new ArrayList<>();

    public static final int VIEW_TYPE_HEAD = 0;
    public static final int VIEW_TYPE_ITEM = 1;


    public ErpOfflineWaveListAdapter(ErpBaseActivity context, OnItemOptionListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void refreshData(List<SeedReqWaveBean> list) {
        // Any expanded item rows are dropped as well, leaving only headers, while each bean's
        // localIsOpen flag keeps its current value.
        mList.clear();
        for (SeedReqWaveBean bean : list) {
            mList.add(new DataWrapperItem(VIEW_TYPE_HEAD, bean));
        }
        notifyDataSetChanged();
    }

    @Override
    public DataWrapperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than VIEW_TYPE_HEAD gets the item layout.
        if (viewType == VIEW_TYPE_HEAD) {
            return new HeadHolder(LayoutInflater.from(mContext).inflate(R.layout.item_seed_wave_offline, parent, false));
        } else {
            return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_seed_offline, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(DataWrapperViewHolder holder, int position) {
        holder.bindData(mList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type stored when the wrapper was created routes each row to its holder.
        return mList.get(position).type;
    }

    public class HeadHolder extends DataWrapperViewHolder {

        private TextView tvWaveId;
        private TextView tvSubmitQty;
        private CpButton btnReSubmit;
        private ImageView ivArrow;
        private LinearLayout llDelete;

        public HeadHolder(View itemView) {
            super(itemView);
            tvWaveId = (TextView) itemView.findViewById(R.id.tv_wave_id);
            tvSubmitQty = (TextView) itemView.findViewById(R.id.tv_submit_num);
            btnReSubmit = (CpButton) itemView.findViewById(R.id.btn_commit);
            ivArrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
            llDelete = (LinearLayout) itemView.findViewById(R.id.ll_delete);
        }

        @Override
        public void bindData(DataWrapperItem item, int idx) {
            super.bindData(item, idx);
            if (item.data instanceof SeedReqWaveBean) {
                final SeedReqWaveBean waveBean = (SeedReqWaveBean) item.data;
                tvWaveId.setText(mContext.getString(R.string.wave_id_place, waveBean.waveId));
                // The count is the number of requests in the wave, whether the wave is expanded or
                // not.
                tvSubmitQty.setText(mContext.getString(R.string.wait_to_commit_num, waveBean.list.size()));
                // The arrow is turned 90 degrees while the wave is expanded.
                ivArrow.setRotation(waveBean.localIsOpen ? 90 : 0);

                btnReSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onReSubmit(waveBean.waveId);
                        }
                    }
                });

                llDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onDelete(waveBean.waveId);
                        }
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag lives on the bean, so it survives rebinding and tells the next
                        // tap which way to toggle.
                        waveBean.localIsOpen = !waveBean.localIsOpen;
                        if (waveBean.localIsOpen) {
                            // Inserting each request at idx + 1, starting from the last, leaves
                            // them in list order. With requests r0 and r1 under a header at 0, r1
                            // is inserted first and r0 then lands before it, giving header, r0,
                            // r1. idx is the position from the latest bind, and it stays current
                            // because every change ends with a full rebind.
                            for (int i = waveBean.list.size() - 1; i >= 0; i--) {
                                SeedReqBean reqBean = waveBean.list.get(i);
                                mList.add(idx + 1, new DataWrapperItem(VIEW_TYPE_ITEM, reqBean));
                            }
                        } else {
                            // An iterator is used so rows can be removed while scanning. Every
                            // item row whose request carries this wave id is removed, wherever it
                            // sits.
                            Iterator iterator = mList.iterator();
                            while (iterator.hasNext()) {
                                DataWrapperItem item = (DataWrapperItem) iterator.next();
                                if (item.type == VIEW_TYPE_ITEM) {
                                    SeedReqBean reqBean = (SeedReqBean) item.data;
                                    if (reqBean.wave_id == waveBean.waveId) {
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                        // A full refresh rebinds every header, updating the positions their click
                        // handlers capture.
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }


    public class ItemHolder extends DataWrapperViewHolder {

        private TextView tvOId;
        private TextView tvSkuId;
        private TextView tvQty;

        public ItemHolder(View itemView) {
            super(itemView);
            tvOId = (TextView) itemView.findViewById(R.id.tv_io_id);
            tvSkuId = (TextView) itemView.findViewById(R.id.tv_sku_id);
            tvQty = (TextView) itemView.findViewById(R.id.tv_qty);
        }

        @Override
        public void bindData(DataWrapperItem item, int position) {
            super.bindData(item, position);
            if (item.data instanceof SeedReqBean) {
                SeedReqBean reqBean = (SeedReqBean) item.data;
                // Each line lists one field of every SKU in the request, in the same order,
                // separated by "、" with none after the last. With SKUs a and b, the order line
                // reads the prefix, then a、b. An empty SKU list leaves just the prefixes.
                StringBuilder oBuilder = new StringBuilder("订单号：");
                StringBuilder skuBuilder = new StringBuilder("商品编码：");
                StringBuilder qtyBuilder = new StringBuilder("数量：");
                int size = reqBean.seedSkus.size();
                for (int i = 0; i < size; i++) {
                    SeedReqBean.SeedSku sku = reqBean.seedSkus.get(i);
                    oBuilder.append(sku.io_id);
                    skuBuilder.append(sku.sku_id);
                    qtyBuilder.append(sku.qty);
                    if (i != size - 1) {
                        oBuilder.append("、");
                        skuBuilder.append("、");
                        qtyBuilder.append("、");
                    }
                }
                tvOId.setText(oBuilder);
                tvSkuId.setText(skuBuilder);
                tvQty.setText(qtyBuilder);
            }
        }
    }


    public interface OnItemOptionListener {
        /**
         * Receives header actions along with the wave id of the tapped header.
         */
        void onReSubmit(int waveId);

        void onDelete(int waveId);
    }

}
