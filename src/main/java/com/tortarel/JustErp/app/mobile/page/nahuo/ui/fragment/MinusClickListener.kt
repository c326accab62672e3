/*
 * Lowers a row's scanned quantity by one, stores it in the fragment cache by skuId and refreshes
 * the list.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.fragment

import android.view.View
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupItem

class MinusClickListener(private val item: PickupItem, private val fragment: PickupFragment) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        // Floors at zero, so 3 becomes 2 while 0 stays 0.
        item.scanSkuQty = if (item.scanSkuQty - 1 <= 0) 0 else item.scanSkuQty - 1
        fragment.mSkuQtyCache.put(item.skuId,item.scanSkuQty)
        fragment.refreshUI()
    }
}
