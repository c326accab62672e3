package com.tortarel.JustErp.app.wms.erp.checkout.ui

import com.tortarel.JustErp.app.wms.erp.checkout.model.CheckoutSingleSubmitOrderBean
import com.tortarel.JustErp.lib.logic.util.DialogJst

/**
 * Reprint confirmed: the express labels of the orders checked out last are printed again.
 */
class ErpCheckoutSingleReprintListener(private val orderList: List<CheckoutSingleSubmitOrderBean>?, private val activity: ErpCheckoutSingleActivity) : DialogJst.OnActionListener {
    override fun onConfirm() {
        activity.rePrintExpress(orderList?.map { it.io_id })
    }

    override fun onCancel() {

    }
}
