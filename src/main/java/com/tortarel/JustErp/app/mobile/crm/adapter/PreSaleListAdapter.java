/*
 * Shows presale requests, one PreSaleModel.DataBean per row. convert hands each item to the
 * ViewHolder, which fills in the customer, seller, request and confirm times, area, presale name
 * and a status label. Tapping a row calls the adapter's base item click listener with the row's
 * adapter position.
 */
package com.tortarel.JustErp.app.mobile.crm.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.model.PreSaleModel;

public class PreSaleListAdapter extends BaseQuickAdapter<PreSaleModel.DataBean, PreSaleListAdapter.ViewHolder> {
    Context context;

    PreSaleListAdapter.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(PreSaleListAdapter.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public PreSaleListAdapter(Context context) {
        super(R.layout.item_presale_request_list);
        this.context = context;
    }

    @Override
    protected void convert(PreSaleListAdapter.ViewHolder helper, PreSaleModel.DataBean item) {
        helper.bindView(item);
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    /**
     * An inner class rather than a static one, so initEvent can reach PreSaleListAdapter.this.
     */
    public class ViewHolder extends BaseViewHolder {
        private String id = "";
        View view;
        TextView tvNum;
        TextView tvCusName;
        TextView tvSeller;
        TextView tvStatu;
        TextView tvPresaleDate;
        TextView tvImplementArea;
        TextView tvPresaleDateActual;
        TextView tvPresale;

        public ViewHolder(View view) {
            super(view);
            // Kept so initEvent can attach the row click to the whole item view.
            this.view = view;
            tvNum = (TextView) view.findViewById(R.id.tv_num);
            tvCusName = (TextView) view.findViewById(R.id.tv_cus_name);
            tvSeller = (TextView) view.findViewById(R.id.tv_seller);
            tvStatu = (TextView) view.findViewById(R.id.tv_statu);
            tvPresaleDate = (TextView) view.findViewById(R.id.tv_presale_date);
            tvImplementArea = (TextView) view.findViewById(R.id.tv_implement_area);
            tvPresaleDateActual = (TextView) view.findViewById(R.id.tv_presale_date_actual);
            tvPresale = (TextView) view.findViewById(R.id.tv_pre_seller_name);
            // Runs after view is assigned, since the click listener is set on it.
            initEvent();
        }

        public void bindView(PreSaleModel.DataBean model) {
            // The row number comes from the model's rn__ value, not from the adapter position used
            // by the other lists.
            tvNum.setText("" + model.getRn__());
            tvCusName.setText(model.getCus_name());
            tvSeller.setText(model.getSalername());
            tvPresaleDate.setText(model.getRequest_time());
            tvImplementArea.setText(model.getImplement_area_Name());
            tvPresale.setText(model.getPresalename());
            tvPresaleDateActual.setText(model.getComfirm_time());
            // status must be non-null, because a switch on a null String throws.
            String status = model.getStatus();

            // Maps the five known status codes, WaitConfirm, Modifing, Delete, Creating and
            // Confirmed, to their labels.
            switch (status) {
                case "WaitConfirm":
                    tvStatu.setText("待审核");
                    break;
                case "Modifing":
                    tvStatu.setText("变更");
                    break;
                case "Delete":
                    tvStatu.setText("作废");
                    break;
                case "Creating":
                    tvStatu.setText("草拟");
                    break;
                case "Confirmed":
                    tvStatu.setText("生效");
                    break;
            }

        }

        private void initEvent() {

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Any exception here, including one from a listener that was never set, is
                        // caught and printed, so the tap does nothing instead of ending the app.
                        PreSaleListAdapter.this.getOnItemClickListener().onItemClick(PreSaleListAdapter.this, view, getAdapterPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }
}
