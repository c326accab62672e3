/*
 * Raises a row's scanned quantity by one, capped at skuCount, then caches it by skuId and
 * refreshes the list.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.fragment

import android.view.View
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupItem

class PlusClickListener(private val item: PickupItem, private val fragment: PickupFragment) :
    View.OnClickListener {
    /**
     * With skuCount 5, a scan of 4 becomes 5 and a scan of 5 stays 5.
     */
    override fun onClick(v: View?) {
        // 数量加一，但不超过总数量
        item.scanSkuQty =
            if (item.scanSkuQty + 1 > item.skuCount) item.skuCount else item.scanSkuQty + 1
        fragment.mSkuQtyCache.put(item.skuId,item.scanSkuQty)
        fragment.refreshUI()
    }
}
