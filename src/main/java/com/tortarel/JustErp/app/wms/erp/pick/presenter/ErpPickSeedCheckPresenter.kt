/*
 * Drives the pick-and-seed check screen by wrapping each server call it needs and sending each
 * reply to a matching view callback. Calls with one string argument go to page methods on the pick
 * wave, seed wave and combine pages, while pick and adjust post request beans to web API
 * endpoints. loadPickSeededQtyJson and loadSeededQty both feed onLoadPickSeededQtyJson, and
 * pickSeedCheckToNext and pickLastCheck both feed onPickSeedCheckToNext. The presenter holds no
 * state, so the view decides the order of calls.
 */
package com.tortarel.JustErp.app.wms.erp.pick.presenter

import android.app.Activity
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.erp.pick.model.request.OfflinePickReqBean
import com.tortarel.JustErp.app.wms.erp.pick.model.response.PickPickResp
import com.tortarel.JustErp.app.wms.erp.pick.view.IErpPickSeedCheckView
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.small.MVPBasePresenter
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import java.math.BigDecimal

class ErpPickSeedCheckPresenter(viewI: IErpPickSeedCheckView) :
    MVPBasePresenter<IErpPickSeedCheckView>(viewI) {

    /**
     * 播种校验并进入下一个
     *
     * @param mBaseActivity 上下文
     * @param value 参数
     */
    fun pickSeedCheckToNext(mBaseActivity: Activity, value: String, isCalcNext: Boolean) {

        // Page methods take their arguments as a list read by position, and this one carries only
        // the caller's string.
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

                // A failed check gives the view a null response along with the same isCalcNext, so
                // the view can report msg without reading any data.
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
                // -1 marks success. The failure branch also passes true first but puts the
                // server's response code in its place, so the view relies on the code to tell them
                // apart.
                mView.onPickPick(true, -1, response.msg, response, isCalcNext)
            }

            override fun onFailure(eventId: Int, response: BaseResponse<PickPickResp>) {
                mView.onPickPick(true, response.code, response.msg, response, isCalcNext)
            }
        })
    }

    /**
     * 获取拣货已播种数量
     *
     * @param mBaseActivity  上下文
     * @param value          请求参数
     */
    fun loadPickSeededQtyJson(mBaseActivity: Activity, value: String) {

        val list = ArrayList<Any>()
        list.add(value)

        JustRequestUtil.post(
            mBaseActivity,
            "/app/wms/wave/pickwave.aspx",
            "LoadPickSeededQtyJson",
            list,
            object : RequestCallBack<JSONObject>() {
                override fun onSuccess(response: JSONObject?, msg: String?) {
                    // Only the response reaches the view and msg is dropped. On failure, showError
                    // is called with msg and 3 instead of this callback.
                    mView.onLoadPickSeededQtyJson(response)
                }

                override fun onFailure(code: Int, msg: String?) = mView.showError(msg,3)
            })
    }

    /**
     * 按 skusn 加载播种单据
     *
     * @param mBaseActivity  上下文
     * @param value          请求参数
     */
    fun loadSeedInoutBySkuSn(mBaseActivity: Activity, value: String) {

        val list = ArrayList<Any>()
        list.add(value)

        JustRequestUtil.post(
            mBaseActivity,
            "/app/wms/wave/seedwave.aspx",
            "LoadSeedInoutBySkusn",
            list,
            object : RequestCallBack<JSONObject>() {
                override fun onSuccess(response: JSONObject?, msg: String?) {
                    mView.onLoadSeedInoutBySkuSn(response)
                }

                override fun onFailure(code: Int, msg: String?) = mView.showError(msg,3)
            })
    }

    /**
     * 获取已播种数量，结果通过 onLoadPickSeededQtyJson 回调
     *
     * @param mBaseActivity  上下文
     * @param value          请求参数
     */
    fun loadSeededQty(mBaseActivity: Activity, value: String) {

        val list = ArrayList<Any>()
        list.add(value)

        // The reply comes from the seed wave page rather than the pick wave page, yet it lands in
        // the same onLoadPickSeededQtyJson callback, so the view cannot tell which request
        // answered.
        JustRequestUtil.post(
            mBaseActivity,
            "/app/wms/wave/seedwave.aspx",
            "LoadSeededQty",
            list,
            object : RequestCallBack<JSONObject>() {
                override fun onSuccess(response: JSONObject?, msg: String?) {
                    mView.onLoadPickSeededQtyJson(response)
                }

                override fun onFailure(code: Int, msg: String?) = mView.showError(msg,3)
            })
    }


    /**
     * 最后校验，成功时把传入的 json 通过 onPickSeedCheckToNext 回调
     *
     * @param mBaseActivity 上下文
     * @param param         参数
     */
    fun pickLastCheck(
        mBaseActivity: Activity,
        param: String,
        json: JSONObject,
        isCalcNext: Boolean
    ) {

        val list = ArrayList<Any>()
        list.add(param)

        JustRequestUtil.post(
            mBaseActivity,
            "/app/wms/Combine.aspx",
            "NewLookJson",
            list,
            object : RequestCallBack<JSONObject>() {
                override fun onSuccess(response: JSONObject?, msg: String?) {
                    // The server's reply is ignored. The view receives the json the caller passed
                    // in, so a passing last check goes on with data that was already prepared.
                    mView.onPickSeedCheckToNext(true, msg, json, isCalcNext)
                }
                override fun onFailure(code: Int, msg: String?) = mView.onPickSeedCheckToNext(false, msg, null, isCalcNext)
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
                // qty, list and method are not sent to the server. They are carried through so the
                // view can act on them once the adjustment returns, with -1 as the success code.
                mView.onAdjust(true, -1, response.msg, response, isCalcNext, qty, list, method, false, false)
            }

            override fun onFailure(eventId: Int, response: BaseResponse<String>) {
                mView.onAdjust(true, response.code, response.msg, response, isCalcNext, qty, list, method, false, false)
            }
        })
    }
}
