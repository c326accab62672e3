/*
 * Handles the dialog answer after an inner commit. Confirming sets message.AllowRepeat and submits
 * reqBean through commitInner again. Cancelling does something only when the activity hasAsInfo.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.activity

import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressSaveGoodsReqBean
import com.tortarel.JustErp.lib.logic.util.DialogJst

class CommitInnerSuccessListener(private val reqBean: ExpressSaveGoodsReqBean, private val activity: ErpAfterScanV4Activity) :
    DialogJst.OnActionListener {
    override fun onConfirm() {
        reqBean.message.AllowRepeat = true
        activity.commitInner(reqBean)
    }

    override fun onCancel() {
        if (activity.hasAsInfo) {
            // The express id text is read before resetValue runs and written back after it, so
            // doExpressIdEnter runs again on the same id.
            val express_id = activity.mEtExpressId.text.toString()
            activity.resetValue()
            activity.mEtExpressId.setText(express_id)
            activity.doExpressIdEnter()
        }
    }
}
