/*
 * Handles a dialog answer and always passes reqBean to commitInner. Confirming first sets
 * message.lId to expCode and sets isModifyLId; cancelling submits reqBean unchanged.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.activity

import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressSaveGoodsReqBean
import com.tortarel.JustErp.lib.logic.util.DialogJst

class ChangeExpInnerListener(private val reqBean: ExpressSaveGoodsReqBean, private val expCode: String, private val activity: ErpAfterScanV4Activity) :
    DialogJst.OnActionListener {
    override fun onConfirm() {
        reqBean.message.lId = expCode
        reqBean.message.isModifyLId = true
        activity.commitInner(reqBean)
    }

    override fun onCancel() {
        activity.commitInner(reqBean)
    }
}
