/*
 * Sends seeded-quantity adjustments to the server in two request styles and hands each result back
 * to the attached view. pickSeedCheckToNext posts one string argument to a page method, and adjust
 * posts a JSON body to a web API. Neither keeps state, so the caller's flags, quantity and lists
 * are only carried through to the view callback, where the view can pick up from the same point.
 */
package com.tortarel.JustErp.app.wms.erp.pick.presenter

import android.app.Activity
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.erp.pick.view.IErpPickSeedChangeLackView
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.small.MVPBasePresenter
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import java.math.BigDecimal

class ErpPickSeedChangeLackPresenter(viewI: IErpPickSeedChangeLackView) :
    MVPBasePresenter<IErpPickSeedChangeLackView>(viewI) {

    /**
     * 调整已播种数量，结果通过 onPickSeedCheckToNext 回调
     *
     * @param mBaseActivity 上下文
     * @param value 参数
     */
    fun pickSeedCheckToNext(
        mBaseActivity: Activity,
        value: String,
        isCalcNext: Boolean,
        tempInouts: JSONArray
    ) {

        // The page-method request reads its arguments by position from a list, and here the list
        // holds only the one string value.
        val list = ArrayList<Any>()
        list.add(value)

        JustRequestUtil.post(
            mBaseActivity,
            "/app/wms/wave/pickwave.aspx",
            "AdjustPickSeededQty",
            list,
            object : RequestCallBack<JSONObject>() {
                override fun onSuccess(response: JSONObject?, msg: String?) {
                    // isCalcNext and tempInouts are passed back unchanged so the view can carry on
                    // with the same batch; on failure the response slot is null.
                    mView.onPickSeedCheckToNext(true, msg, response, isCalcNext, tempInouts, false)
                }

                override fun onFailure(code: Int, msg: String?) = mView.onPickSeedCheckToNext(false, msg, null, isCalcNext, tempInouts, false)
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
                // Success is marked by code -1. The failure branch below also passes true first
                // but carries the server's code instead, so the view tells the two outcomes apart
                // by that code.
                mView.onAdjust(true, -1, response.msg, response, isCalcNext, qty, list, method, false, false)
            }

            override fun onFailure(eventId: Int, response: BaseResponse<String>) {
                mView.onAdjust(true, response.code, response.msg, response, isCalcNext, qty, list, method, false, false)
            }
        })
    }
}
