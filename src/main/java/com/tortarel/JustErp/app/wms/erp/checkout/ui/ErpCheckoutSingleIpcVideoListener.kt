package com.tortarel.JustErp.app.wms.erp.checkout.ui

import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse

/**
 * Answer to saving the checkout video: when the screen is closing (isFinish) the recording start
 * is cleared and the screen closes, whether the save worked or not.
 */
internal class ErpCheckoutSingleIpcVideoListener(private val isFinish: Boolean, private val activity: ErpCheckoutSingleActivity) : DataListener<String>() {
    override fun onSuccess(eventId: Int, response: BaseResponse<String>) {
        if (isFinish) {
            activity.mCameraStartTime = 0
            activity.finish()
        }
    }

    override fun onFailure(eventId: Int, response: BaseResponse<String>) {
        if (isFinish) {
            activity.mCameraStartTime = 0
            activity.finish()
        }
    }
}
