/*
 * Quick adapter for the finish-sowing confirmation grid: it inflates one item layout per order and
 * shows only that order's id.
 */
package com.tortarel.JustErp.app.wms.erp.seed.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.seed.model.SowOrderModel;

public class FinishSowOrderListAdapter extends BaseQuickAdapter<SowOrderModel, BaseViewHolder> {

    public FinishSowOrderListAdapter() {
        super(R.layout.adapter_finish_sow_order_item_layout);
    }

    /**
     * Called for each bound row; orderId is written unchanged into the single text view.
     */
    @Override
    protected void convert(BaseViewHolder helper, SowOrderModel item) {
        ((TextView) helper.getView(R.id.tv_orderId)).setText(item.orderId);
    }
}
