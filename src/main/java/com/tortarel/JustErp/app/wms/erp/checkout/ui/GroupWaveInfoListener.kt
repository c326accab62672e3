package com.tortarel.JustErp.app.wms.erp.checkout.ui

import android.view.KeyEvent
import android.view.View
import com.tortarel.JustErp.app.wms.erp.checkout.model.GroupWaveRespBean
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse

/**
 * Answer to loading a group wave (GetGroupWaveInfo). The orders are grouped by bin_id into the
 * wave's localBinMap. A litter-group wave asks for the bin next (its only bin is taken at once);
 * any other wave goes straight to the SKU or quantity input. isReCheck marks the reload after a
 * partial submit: then a failed or empty answer only moves on to the print field.
 */
class GroupWaveInfoListener(private val isReCheck: Boolean, private val activity: ErpCheckoutGroupActivity) : DataListener<GroupWaveRespBean>() {
    override fun onSuccess(eventId: Int, response: BaseResponse<GroupWaveRespBean>) {
        if (isReCheck && (!response.isSuccess || !response.hasData())) {
            activity.setFocus(activity.mEtPrint)
            return
        }
        if (!response.isSuccess || !response.hasData()) {
            DialogJst.showError(activity, response.msg, 3)
            return
        }
        val wave = response.data
        wave.localBinMap.clear()
        if (wave.ios != null) {
            for (io in wave.ios) {
                wave.localBinMap.getOrPut(io.bin_id) { ArrayList() }.add(io)
            }
        }
        activity.mWaveBean = wave
        activity.mWaveId = wave.wave_id.toInt()
        activity.mEtWaveId.setText(wave.wave_id.toString())
        activity.mAdapter.refreshData(activity.transformAdapterData())
        if (!wave.isValid) {
            activity.setFocusAndSetText(activity.mEtWaveId, "")
            return
        }
        if (wave.isLitterGroup()) {
            activity.mRlBindId.visibility = View.VISIBLE
            if (wave.localBinMap.size == 1) {
                activity.mEtBindId.setText((wave.localBinMap.keys.first() + 1).toString())
                activity.mEtBindId.onEditorAction(KeyEvent.KEYCODE_ENTER)
            } else {
                activity.setFocusAndSetText(activity.mEtBindId, "")
            }
        } else {
            activity.mRlBindId.visibility = View.GONE
            activity.setFocus()
        }
    }

    override fun onFailure(eventId: Int, response: BaseResponse<GroupWaveRespBean>) {
        if (isReCheck) {
            activity.setFocus(activity.mEtPrint)
            return
        }
        DialogJst.showError(activity, response.msg, 3)
    }
}
