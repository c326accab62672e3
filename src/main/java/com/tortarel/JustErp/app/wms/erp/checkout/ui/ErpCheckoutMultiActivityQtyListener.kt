/*
 * Once QtyUtil accepts a quantity, this hands it to the presenter as an Int along with the
 * quantity field; a rejected check does nothing. value must be an integer string, since toInt
 * throws otherwise.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.ui

import com.tortarel.JustErp.lib.logic.util.QtyUtil

class ErpCheckoutMultiActivityQtyListener(private val activity: ErpCheckoutMultiActivity, private val value: String) : QtyUtil.OnQtyCheckListener {
    override fun onSuccess() {
        activity.mPresenter.doQtyEnter(value.toInt(), activity.mEtQty)
    }
    
    override fun onFail() {
    
    }
}
