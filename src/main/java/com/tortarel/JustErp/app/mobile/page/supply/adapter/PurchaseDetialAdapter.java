/*
 * Shows PurchaseItemBean rows through BaseQuickAdapter, with each row inflated from the
 * item_purchase_detail layout id handed to the superclass constructor.
 */
package com.tortarel.JustErp.app.mobile.page.supply.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.supply.bean.PurchaseItemBean;

public class PurchaseDetialAdapter extends BaseQuickAdapter<PurchaseItemBean, BaseViewHolder> {
    public PurchaseDetialAdapter() {
        super(R.layout.item_purchase_detail);
    }

    @Override
    protected void convert(BaseViewHolder helper, PurchaseItemBean item) {

    }
}
