package com.tortarel.JustErp.app.wms.erp.checkout.ui

import com.tortarel.JustErp.app.wms.erp.checkout.dialog.CheckoutInvalidOrderDialog
import com.tortarel.JustErp.app.wms.erp.checkout.model.InvalidIoBean
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.common_http.listener.DataListListener
import com.tortarel.common_http.model.base.BaseListResponse

/**
 * Answer to the check for cancelled orders in a group wave. Orders found for the wave still on
 * screen turn on the list's cancelled-order row; a tap on that row (isClick) lists them, the
 * automatic check after the wave only warns. No orders or a failure show nothing.
 */
class InvalidIosCheckListener(private val waveId: Long, private val activity: ErpCheckoutGroupActivity, private val isClick: Boolean) : DataListListener<InvalidIoBean>() {
    override fun onSuccess(eventId: Int, response: BaseListResponse<InvalidIoBean>) {
        if (!response.isSuccess || response.data == null || response.data.isEmpty()) {
            return
        }
        if (activity.mWaveBean.wave_id != waveId) {
            return
        }
        activity.mAdapter.setShowInvalidOrder(true)
        activity.mAdapter.refreshData(activity.transformAdapterData())
        if (isClick) {
            CheckoutInvalidOrderDialog(activity, response.data).show()
        } else {
            DialogJst.showError(activity, "存在作废单据", 1)
        }
    }

    override fun onFailure(eventId: Int, response: BaseListResponse<InvalidIoBean>) {
    }
}
