/*
 * Result callback for an IPC video request from ErpCheckoutMultiActivity, treating success and
 * failure the same way. With isFinish false, both callbacks do nothing, so the page stays open and
 * mCameraStartTime keeps its value.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.ui

import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse

/**
 * IPC 视频请求回调：isFinish 为 true 时，无论成功失败都重置录像开始时间并关闭页面
 */
internal class ErpCheckoutMultiActivityDoIpcVideoListener(private val isFinish: Boolean, private val activity: ErpCheckoutMultiActivity) : DataListener<String>() {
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
