/*
 * Dialog callback for ErpCheckoutMultiActivity: confirming asks its presenter to run the checkout
 * with true, and cancelling does nothing.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.ui

import com.tortarel.JustErp.lib.logic.util.DialogJst

internal class ErpCheckoutMultiActivityActionListener(private val activity: ErpCheckoutMultiActivity) : DialogJst.OnActionListener {
    override fun onConfirm() {
        activity.mPresenter.doCheckout(true)
    }
    
    override fun onCancel() {
    
    }
}
