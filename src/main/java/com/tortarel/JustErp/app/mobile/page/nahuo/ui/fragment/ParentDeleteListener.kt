/*
 * Runs when a delete is confirmed for one row. It removes the row's selected SN entries, then
 * either drops the row from mScanData at position or writes it back with a recomputed selected
 * flag, and refreshes the UI.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.fragment

import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupItem
import com.tortarel.JustErp.lib.logic.util.DialogJst

class ParentDeleteListener(
    private val item: PickupItem,
    private val fragment: PickupFragment,
    private val position: Int
) : DialogJst.OnActionListener {
    override fun onConfirm() {
        if (item.skuSnList != null) {
            // Walking backwards keeps the indices of entries not yet visited valid while entries
            // are removed.
            for (index in item.skuSnList.indices.reversed()) {
                val itemSn = item.skuSnList[index]
                if (itemSn.selected) {
                    item.skuSnList.removeAt(index)
                }
            }
        }
        if (item.skuSnList == null || item.skuSnList.isEmpty()) {
            // 如果SN列表为空，则删除列表中item
            fragment.mScanData.removeAt(position)
        } else {
            // Stays true only while every remaining entry is selected, and the first unselected
            // one fixes it at false.
            var isSelected = true
            if (item.skuSnList != null) {
                for (itemSn in item.skuSnList) {
                    if (isSelected) {
                        isSelected = itemSn.selected
                    }
                }
            }
            // 刷新最外层的选中状态
            item.selected = isSelected
            fragment.mScanData[position] = item
        }
        fragment.refreshUI()
    }

    override fun onCancel() {}
}
