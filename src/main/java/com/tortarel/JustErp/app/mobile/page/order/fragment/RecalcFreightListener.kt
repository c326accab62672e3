/*
 * Dialog action that calls the detail fragment's loadRecalcDrpFreight on confirm; cancel does
 * nothing.
 */
package com.tortarel.JustErp.app.mobile.page.order.fragment

import com.tortarel.JustErp.lib.logic.util.DialogJst

class RecalcFreightListener(val fragment : OrderDetailFragment) : DialogJst.OnActionListener{
    override fun onConfirm() {
        fragment.loadRecalcDrpFreight();
    }

    override fun onCancel() {

    }
}
