package com.tortarel.JustErp.app.wms.erp.checkout.ui

import com.tortarel.JustErp.lib.logic.util.QtyUtil

/**
 * The gift quantity typed on the single-item checkout passed the quantity check: it is checked
 * out against the gift in the SKU field.
 */
class ErpCheckoutSingleQtyListener(private val activity: ErpCheckoutSingleActivity, private val qty: String) : QtyUtil.OnQtyCheckListener {
    override fun onSuccess() {
        activity.mPresenter.doGiftQtyEnter(activity.mEtSkuId.text.toString().trim(), qty.toInt())
    }

    override fun onFail() {

    }
}
