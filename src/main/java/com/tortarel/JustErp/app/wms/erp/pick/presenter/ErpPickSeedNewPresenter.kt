/*
 * Serves the newer pick-and-seed screen with three server calls whose replies go straight to the
 * view. pickSeedCheckToNext calls the pick wave page method with one string argument, while pick
 * and adjust post wrapped request beans to web API endpoints. No call keeps state, and the
 * caller's flags are passed back so the view can decide whether to work out the next item.
 */
package com.tortarel.JustErp.app.wms.erp.pick.presenter

import android.app.Activity
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.erp.pick.model.request.OfflinePickReqBean
import com.tortarel.JustErp.app.wms.erp.pick.model.response.PickPickResp
import com.tortarel.JustErp.app.wms.erp.pick.view.IErpPickSeedNewView
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.small.MVPBasePresenter
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import java.math.BigDecimal

class ErpPickSeedNewPresenter(viewI: IErpPickSeedNewView) :
    MVPBasePresenter<IErpPickSeedNewView>(viewI) {

    /**
     * 播种校验并进入下一个
     *
     * @param mBaseActivity 上下文
     * @param value 参数
     */
    fun pickSeedCheckToNext(mBaseActivity: Activity, value: String, isCalcNext: Boolean) {

        // The page method reads its arguments by position, so the list holds just the one value.
        val list = ArrayList<Any>()
        list.add(value)

        JustRequestUtil.post(
            mBaseActivity,
            "/app/wms/wave/pickwave.aspx",
            "PickSeedCheckToNext",
            list,
            object : RequestCallBack<JSONObject>() {
                override fun onSuccess(response: JSONObject?, msg: String?) {
                    mView.onPickSeedCheckToNext(true, msg, response, isCalcNext)
                }

                override fun onFailure(code: Int, msg: String?) = mView.onPickSeedCheckToNext(false, msg, null, isCalcNext)
            })
    }

    /**
     * 拣货
     *
     * @param pickDataBean    上传的参数
     * @param isCalcNext      是否计算下一个
     */
    fun pick(mBaseActivity: Activity, pickDataBean: OfflinePickReqBean, isCalcNext: Boolean) {
        JustRequestUtil.postWebapi(mBaseActivity, "/webapi/WmsApi/Pick/Pick", BaseReqBean(pickDataBean), object : DataListener<PickPickResp>() {
            override fun onSuccess(eventId: Int, response: BaseResponse<PickPickResp>) {
                // -1 stands for success. The failure branch keeps true as the first argument and
                // sends response.code, so the code is what separates the two outcomes.
                mView.onPickPick(true, -1, response.msg, response, isCalcNext)
            }

            override fun onFailure(eventId: Int, response: BaseResponse<PickPickResp>) {
                mView.onPickPick(true, response.code, response.msg, response, isCalcNext)
            }
        })
    }

    /**
     * 调整已播种数量
     *
     * @param pickDataBean    上传的参数
     * @param isCalcNext      是否计算下一个
     */
    fun adjust(
        mBaseActivity: Activity,
        pickDataBean: JSONObject,
        isCalcNext: Boolean,
        qty: BigDecimal,
        list: JSONArray?,
        method: String
    ) {
        JustRequestUtil.postWebapi(mBaseActivity, "/webapi/WmsApi/Pick/AdjustPickSeededQty", BaseReqBean(pickDataBean), object : DataListener<String>() {
            override fun onSuccess(eventId: Int, response: BaseResponse<String>) {
                // qty, list and method go only to the callback, letting the view resume the step
                // that called for the adjustment; this presenter always passes false for the two
                // trailing arguments.
                mView.onAdjust(true, -1, response.msg, response, isCalcNext, qty, list, method, false, false)
            }

            override fun onFailure(eventId: Int, response: BaseResponse<String>) {
                mView.onAdjust(true, response.code, response.msg, response, isCalcNext, qty, list, method, false, false)
            }
        })
    }
}
