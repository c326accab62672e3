/*
 * Handles a SKU dialog answer. Confirming calls loadSkuInfo with isShowTop raised just before the
 * call and lowered right after it. Cancelling empties mEtSku through setFocusAndSetTextNoDelay.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.activity

import com.tortarel.JustErp.lib.logic.util.DialogJst

class LoadSkuInfoListener(private val activity: ErpAfterScanV4Activity, private val skuId:String, private val type: String) : DialogJst.OnActionListener {
    override fun onConfirm() {
        activity.isShowTop = true
        activity.loadSkuInfo(skuId, type)
        activity.isShowTop = false
    }

    override fun onCancel() {
        activity.setFocusAndSetTextNoDelay(activity.mEtSku, "")
    }

}
