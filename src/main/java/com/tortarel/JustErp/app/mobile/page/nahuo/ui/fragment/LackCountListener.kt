/*
 * Turns the shortage count entered in PickupSkuQtyDialog into a scanned quantity, caches it by
 * skuId and redraws the list.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.fragment

import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupItem
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog.PickupSkuQtyDialog

class LackCountListener(private val item: PickupItem, private val fragment: PickupFragment) :
    PickupSkuQtyDialog.OnLackCountLinstener {
    override fun onLackCount(count: Int) {
        // Scanned is total minus lacking, so skuCount 10 with 3 lacking gives 7.
        item.scanSkuQty = item.skuCount - count
        fragment.mSkuQtyCache.put(item.skuId,item.scanSkuQty)
        fragment.refreshUI()
    }
}
