/*
 * Passes the price string confirmed in ChangePriceDialog unchanged to PickupFragment.changePrice,
 * keyed by the skuId of the row item captured at construction.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.fragment

import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupItem
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog.ChangePriceDialog

class ChangePriceConfirmListener(
    private val fragment: PickupFragment,
    private val item: PickupItem
) : ChangePriceDialog.OnConfirmListener {
    override fun onConfirm(value: String) {
        fragment.changePrice(item.skuId, value)
    }
}
