/*
 * Binds each SowOrderModel to one cell of the item layout given to the base adapter, writing only
 * its orderId into the text view; the list itself is supplied later through setDataList.
 */
package com.tortarel.JustErp.app.wms.erp.pick.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.pick.model.SowOrderModel;

public class FinishSowOrderListAdapter extends BaseQuickAdapter<SowOrderModel, BaseViewHolder> {

    public FinishSowOrderListAdapter() {
        super(R.layout.adapter_finish_sow_order_item_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, final SowOrderModel item) {
        TextView mTvOrderId=helper.getView(R.id.tv_orderId);
        mTvOrderId.setText(item.orderId);
    }
}
