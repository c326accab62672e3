/*
 * Opens PickupSkuQtyDialog for a row with its current shortage and skuCount, and LackCountListener
 * applies the answer.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.fragment

import android.view.View
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupItem
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog.PickupSkuQtyDialog

class ScanQtyClickListener(private val fragment: PickupFragment, private val item: PickupItem) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // Nothing scanned shows 0 rather than skuCount. Otherwise the shortage is skuCount minus
        // scanned, so 10 with 7 scanned gives 3.
        val dialog = PickupSkuQtyDialog(
            fragment.requireActivity(),
            if (item.scanSkuQty == 0) 0 else item.skuCount - item.scanSkuQty, item.skuCount,
            LackCountListener(item, fragment)
        )
        dialog.show()
    }
}
