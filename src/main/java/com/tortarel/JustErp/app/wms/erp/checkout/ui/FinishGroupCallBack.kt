package com.tortarel.JustErp.app.wms.erp.checkout.ui

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.util.DialogJst

/**
 * Answer to ending a group wave (CheckoutGroup.aspx FinishGroup): the screen starts over on
 * success, the server message is shown otherwise.
 */
class FinishGroupCallBack(private val activity: ErpCheckoutGroupActivity) : RequestCallBack<Any>() {
    override fun onSuccess(result: Any?, message: String?) {
        activity.reset()
    }

    override fun onFailure(code: Int, msg: String?) {
        DialogJst.showError(activity, msg, 3)
    }
}
