/*
 * Sends warehouse wave-picking requests to the server and passes each result back to an
 * IErpPickView. The presenter keeps only the wave id and the order-pick flag it was constructed
 * with. Two transports are used. JustRequestUtil.post sends a page URL, a remote method name and a
 * list of positional parameters (a single string in most methods here). postWebapi wraps a request
 * bean in BaseReqBean and posts it to a /webapi path. Most methods pass extra arguments such as
 * isCalcNext, qty, list, method and tempInouts to the view unchanged, so the view can continue its
 * own flow when the asynchronous reply arrives.
 */
package com.tortarel.JustErp.app.wms.erp.pick.presenter

import android.app.Activity

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.erp.pick.model.request.LoadFirstPickBean
import com.tortarel.JustErp.app.wms.erp.pick.model.request.OfflinePickReqBean
import com.tortarel.JustErp.app.wms.erp.pick.model.request.PickFinishSumBean
import com.tortarel.JustErp.app.wms.erp.pick.model.response.LoadFirstPickResp
import com.tortarel.JustErp.app.wms.erp.pick.model.response.OfflineFinishInfoResp
import com.tortarel.JustErp.app.wms.erp.pick.model.response.PickFinishSumResp
import com.tortarel.JustErp.app.wms.erp.pick.model.response.PickPickResp
import com.tortarel.JustErp.app.wms.erp.pick.model.response.PickSeedCheckToNextRes
import com.tortarel.JustErp.app.wms.erp.pick.view.IErpPickView
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.small.MVPBasePresenter
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse

import java.math.BigDecimal

/**
 * Holds no per-call state. mWaveId is read only by the no-argument pickLastCheck, and isOrderPick
 * is read only by getWavePickUrl, so changing either property affects every request built
 * afterwards.
 */
class ErpPickPresenter(view: IErpPickView, var mWaveId: Int, var isOrderPick: Boolean) :
    MVPBasePresenter<IErpPickView>(view) {

    /**
     * Calls the remote LoadPickInvert method on the wave page with the caller's string as the only
     * parameter. The outcome goes to onLoadPickInvert, with null data on failure.
     */
    fun loadPickInvert(
        mBaseActivity: Activity,
        str: String
    ) {
        // The page transport takes positional parameters, so the caller's string is wrapped in a
        // one-element list.
        val list: MutableList<Any?> = ArrayList()
        list.add(str)
        JustRequestUtil.post(
            mBaseActivity,
            getWavePickUrl(),
            "LoadPickInvert",
            list as List<Any?>?,
            object : RequestCallBack<JSONObject?>() {
                override fun onSuccess(response: JSONObject?, msg: String?) {
                    mView.onLoadPickInvert(true, msg, response)
                }

                override fun onFailure(code: Int, msg: String?) {
                    mView.onLoadPickInvert(false, msg, null)
                }
            })
    }

    /**
     * 首次拣货加载拣货明细
     */
    fun loadFirstPick(
        mBaseActivity: Activity,
        waveId: String,
        isOfflineWave: Boolean,
        isDesc: Boolean
    ) {
        val loadFirstPickBean = LoadFirstPickBean()
        loadFirstPickBean.waveId = waveId
        // PickType is sent as a string. The offline branch also changes which response field must
        // be present below: nextPickInfoList instead of nextPickInfo.
        if (isOfflineWave) {
            loadFirstPickBean.PickType = "3" //离线波次
        } else {
            loadFirstPickBean.PickType = "4"
        }
        // isDesc is forwarded as IsPickInvert, while IsCalcNext is always false on the first load,
        // whatever the arguments.
        loadFirstPickBean.IsPickInvert = isDesc
        loadFirstPickBean.IsCalcNext = false
        // PartnerBId is read from the value stored in JustSP at the moment of the call.
        loadFirstPickBean.PartnerBId = JustSP.get().ucoid
        val beanReq: BaseReqBean<LoadFirstPickBean> = BaseReqBean(loadFirstPickBean)
        JustRequestUtil.postWebapi(mBaseActivity, "/webapi/WmsApi/Pick/LoadFirstPick", beanReq,
            object : DataListener<LoadFirstPickResp>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<LoadFirstPickResp>) {
                    // Only code 0 counts as success. Any other code shows the server message in an
                    // error dialog and onLoadFirstPick is never called, so the view gets no
                    // callback on that path.
                    if (response.code == 0) {
                        // 正常情况下, response.data.NextPickInfo或NextPickInfoList不能为null
                        if ((!isOfflineWave && response.data.nextPickInfo == null)
                            || (isOfflineWave && response.data.nextPickInfoList == null)
                        ) {
                            // Returning here after the dialog leaves the view without any
                            // onLoadFirstPick call.
                            DialogJst.showError(mBaseActivity, "服务器返回数据错误，请退出重试", 3)
                            return
                        }
                        if (isOfflineWave) {
                            // The offline list is copied into a JSONArray so the view always
                            // receives a JSON string. For 2 records the view gets a 2-element
                            // array; the online path sends the one object as JSON.
                            val jsonArray = JSONArray()
                            for (i in 0 until response.data.nextPickInfoList.size) {
                                jsonArray.add(response.data.nextPickInfoList[i])
                            }
                            mView.onLoadFirstPick(true, response.msg, jsonArray.toJSONString())
                        } else {
                            // The online path serializes the single nextPickInfo object into a
                            // JSON string.
                            mView.onLoadFirstPick(true, response.msg, JSONObject.toJSONString(response.data.nextPickInfo))
                        }
                    } else {
                        DialogJst.showError(mBaseActivity, response.msg, 3)
                    }
                }

                // Transport failures also only show a dialog and do not reach the view.
                override fun onFailure(eventId: Int, response: BaseResponse<LoadFirstPickResp>) {
                    DialogJst.showError(mBaseActivity, response.msg, 3)
                }
            })
    }

    /**
     * 逐条拣货
     */
    fun pick(
        mBaseActivity: Activity,
        pickDataBean: OfflinePickReqBean,
        isCalcNext: Boolean,
        qty: BigDecimal,
        list: JSONArray?,
        method: String
    ) {
        // Both callbacks pass true as the first argument to onPickPick. The view can tell them
        // apart only by the code: -1 after onSuccess, and the server's response.code after
        // onFailure. The two trailing false values are fixed for this path.
        val beanReq: BaseReqBean<OfflinePickReqBean> = BaseReqBean(pickDataBean)
        JustRequestUtil.postWebapi(mBaseActivity, "/webapi/WmsApi/Pick/Pick", beanReq,
            object : DataListener<PickPickResp?>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<PickPickResp?>) {
                    mView.onPickPick(true, -1, response.msg, response, isCalcNext, qty, list, method, false, false)
                }

                override fun onFailure(eventId: Int, response: BaseResponse<PickPickResp?>) {
                    mView.onPickPick(true, response.code, response.msg, response, isCalcNext, qty, list, method, false, false)
                }
            })
    }

    /**
     * 调整已拣数量
     */
    fun adjust(
        mBaseActivity: Activity,
        pickDataBean: JSONObject,
        isCalcNext: Boolean,
        qty: BigDecimal,
        list: JSONArray?,
        method: String
    ) {
        // Unlike pick, the request body is a raw JSONObject rather than a typed bean. The reply
        // reuses the same true/-1 versus true/response.code convention, sent through onAdjust.
        val beanReq = BaseReqBean(pickDataBean)
        JustRequestUtil.postWebapi(
            mBaseActivity,
            "/webapi/WmsApi/Pick/AdjustPickSeededQty", beanReq,
            object : DataListener<LoadFirstPickResp.PickInfoBean?>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<LoadFirstPickResp.PickInfoBean?>) {
                    mView.onAdjust(true, -1, response.msg, response, isCalcNext, qty, list, method, false, false)
                }

                override fun onFailure(eventId: Int, response: BaseResponse<LoadFirstPickResp.PickInfoBean?>) {
                    mView.onAdjust(true, response.code, response.msg, response, isCalcNext, qty, list, method, false, false)
                }
            })
    }

    /**
     * 跳过
     */
    fun skip(
        mBaseActivity: Activity,
        pickDataBean: OfflinePickReqBean
    ) {
        // Follows the same convention as pick: true in both callbacks, with -1 on success and
        // response.code on failure, reported through onSkip with no pass-through arguments.
        val beanReq: BaseReqBean<OfflinePickReqBean> = BaseReqBean(pickDataBean)
        JustRequestUtil.postWebapi(mBaseActivity, "/webapi/WmsApi/Pick/Skip", beanReq,
            object : DataListener<PickPickResp?>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<PickPickResp?>) {
                    mView.onSkip(true, -1, response.msg, response)
                }

                override fun onFailure(eventId: Int, response: BaseResponse<PickPickResp?>) {
                    mView.onSkip(true, response.code, response.msg, response)
                }
            })
    }

    /**
     * Reports success only when the response is marked successful and carries data. A successful
     * call with null data reaches the view as false, with the server message and null.
     */
    fun pickFinishSum(
        mBaseActivity: Activity,
        pickDataBean: PickFinishSumBean
    ) {
        val beanReq: BaseReqBean<PickFinishSumBean> = BaseReqBean(pickDataBean)
        JustRequestUtil.postWebapi(mBaseActivity, "/webapi/WmsApi/Pick/PickFinishSum", beanReq,
            object : DataListener<PickFinishSumResp?>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<PickFinishSumResp?>) {
                    if (response.isSuccess && response.data != null) {
                        mView.onPickFinishSum(true, response.msg, response.data)
                    } else {
                        mView.onPickFinishSum(false, response.msg, null)
                    }
                }

                override fun onFailure(eventId: Int, response: BaseResponse<PickFinishSumResp?>) {
                    mView.onPickFinishSum(false, response.msg, null)
                }
            })
    }

    /**
     * Calls the remote PickAndReturnNext method with one parameter. The reply reaches
     * onPickAndReturnNext with -1 on success, or the failure code and null data otherwise.
     */
    fun pickAndReturnNext(
        mBaseActivity: Activity,
        param: String,
        isCalcNext: Boolean,
        qty: BigDecimal,
        list: JSONArray?
    ) {
        val paramList: MutableList<Any?> = ArrayList()
        paramList.add(param)
        JustRequestUtil.post(
            mBaseActivity, getWavePickUrl(),
            "PickAndReturnNext", paramList as List<Any?>?, object : RequestCallBack<JSONObject?>() {
                override fun onSuccess(response: JSONObject?, msg: String?) {
                    mView.onPickAndReturnNext(true, -1, msg, response, isCalcNext, qty, list)
                }

                override fun onFailure(code: Int, msg: String?) {
                    mView.onPickAndReturnNext(false, code, msg, null, isCalcNext, qty, list)
                }
            })
    }

    /**
     * Calls the remote PickSeedCheckToNext method but reports through onPickAndReturnNext, exactly
     * as pickAndReturnNext does. The view therefore receives both replies through the same
     * callback and cannot tell them apart by callback alone.
     */
    fun pickSingle(mBaseActivity: Activity, str: String, isCalcNext: Boolean, qty: BigDecimal, list: JSONArray?) {
        val paramList: MutableList<Any?> = ArrayList()
        paramList.add(str)
        JustRequestUtil.post(
            mBaseActivity, getWavePickUrl(),
            "PickSeedCheckToNext", paramList as List<Any?>?, object : RequestCallBack<JSONObject?>() {
                override fun onSuccess(response: JSONObject?, msg: String?) {
                    mView.onPickAndReturnNext(true, -1, msg, response, isCalcNext, qty, list)
                }

                override fun onFailure(code: Int, msg: String?) {
                    mView.onPickAndReturnNext(false, code, msg, null, isCalcNext, qty, list)
                }
            })
    }

    /**
     * Calls the same remote PickSeedCheckToNext method as pickSingle, but parses the reply as
     * PickSeedCheckToNextRes and reports through onPickSeedToNextV2. The final argument is always
     * null.
     */
    fun pickSeedToNextV2(
        mBaseActivity: Activity,
        param: String,
        isCalcNext: Boolean,
        qty: BigDecimal,
        list: JSONArray?
    ) {
        val paramList: MutableList<Any?> = ArrayList()
        paramList.add(param)
        JustRequestUtil.post(
            mBaseActivity, getWavePickUrl(),
            "PickSeedCheckToNext", paramList as List<Any?>?, object : RequestCallBack<PickSeedCheckToNextRes?>() {
                override fun onSuccess(response: PickSeedCheckToNextRes?, msg: String?) {
                    mView.onPickSeedToNextV2(true, -1, msg, response, isCalcNext, qty, list, null)
                }

                override fun onFailure(code: Int, msg: String?) {
                    mView.onPickSeedToNextV2(false, code, msg, null, isCalcNext, qty, list, null)
                }
            })
    }

    /**
     * The caller supplies both the URL and the method name, so this request does not go through
     * getWavePickUrl or the order_pick flag. The nullable activity is passed on as it is.
     */
    fun skipPick(mBaseActivity: Activity?, param: String, url: String, method: String) {
        val paramList: MutableList<Any?> = ArrayList()
        paramList.add(param)
        JustRequestUtil.post(mBaseActivity, url, method, paramList, object : RequestCallBack<JSONObject?>() {

            override fun onSuccess(response: JSONObject?, msg: String?) {
                mView.onSkipBin(true, msg, response)
            }

            override fun onFailure(code: Int, msg: String?) {
                mView.onSkipBin(false, msg, null)
            }
        })
    }

    /**
     * The caller's parameter list is sent unchanged, and the reply is taken as a raw String rather
     * than parsed JSON.
     */
    fun pickFinish(mBaseActivity: Activity?, param: List<Any>, url: String, method: String) {
        JustRequestUtil.post(mBaseActivity, url, method, param, object : RequestCallBack<String?>() {
            override fun onSuccess(response: String?, msg: String?) {
                mView.onPickFinish(true, msg, response)
            }

            override fun onFailure(code: Int, msg: String?) {
                mView.onPickFinish(false, msg, null)
            }
        })
    }

    /**
     * Calls PickWaveOfflineFinishInfo first. On success it ignores that response and forwards the
     * caller's json to the view callback chosen by type. For example, type "PickSeedCheckToNext"
     * calls onPickSeedCheckToNext with the last flag true, while qty and list are not used on that
     * branch.
     */
    fun pickLastCheck(
        mBaseActivity: Activity,
        param: String,
        json: JSONObject,
        isCalcNext: Boolean,
        qty: BigDecimal,
        list: JSONArray?,
        type: String,
        tempInouts: JSONArray
    ) {
        val paramList: MutableList<Any?> = ArrayList()
        paramList.add(param)
        JustRequestUtil.post(
            mBaseActivity, getWavePickUrl(),
            "PickWaveOfflineFinishInfo", paramList as List<Any?>?,
            object : RequestCallBack<OfflineFinishInfoResp?>() {
                override fun onSuccess(response: OfflineFinishInfoResp?, msg: String?) {
                    // Any type string not listed falls into the empty else branch, so the view
                    // gets no callback on success. "PickSeedToNextV2" is routed to
                    // onPickAndReturnNext, not to onPickSeedToNextV2.
                    when (type) {
                        "PickAndReturnNext" -> mView.onPickAndReturnNext(true, -1, msg, json, isCalcNext, qty, list)
                        "PickSeedCheckToNext" -> mView.onPickSeedCheckToNext(
                            true,
                            msg,
                            json,
                            isCalcNext,
                            tempInouts,
                            false,
                            true
                        )

                        "PickSeedToNextV2" -> mView.onPickAndReturnNext(true, -1, msg, json, isCalcNext, qty, list)
                        else -> {}
                    }
                }

                // Every failure goes to onPickLastCheck, whatever the type, so it never reaches
                // the callback the type would have selected.
                override fun onFailure(code: Int, msg: String?) {
                    mView.onPickLastCheck(false, msg, null)
                }
            })
    }


    /**
     * 拣货结束，检验拣货情况
     */
    fun pickLastCheck(mBaseActivity: Activity) {
        // Builds the only parameter from the constructor's wave id. For example, mWaveId 1024
        // produces the JSON string {"WaveId":1024}.
        val paramList: MutableList<Any?> = ArrayList()
        val data = JSONObject()
        data["WaveId"] = mWaveId
        paramList.add(data.toJSONString())
        // This overload passes the application context to the request, while the other methods in
        // this class pass the activity.
        JustRequestUtil.post(
            mBaseActivity.applicationContext, getWavePickUrl(),
            "PickWaveOfflineFinishInfo", paramList as List<Any?>?,
            object : RequestCallBack<OfflineFinishInfoResp?>() {
                override fun onSuccess(response: OfflineFinishInfoResp?, msg: String?) {
                    // Success needs a non-null response, Success set to true, and non-null Data.
                    // Missing any one of them is reported as false with null.
                    if (response != null && response.Success && response.Data != null) {
                        mView.onPickLastCheck(true, msg, response)
                    } else {
                        mView.onPickLastCheck(false, msg, null)
                    }
                }

                override fun onFailure(code: Int, msg: String?) {
                    mView.onPickLastCheck(false, msg, null)
                }
            })
    }

    /**
     * Replies go to onPickSeedCheckToNext with both trailing flags false. The first of these flags
     * is what separates these replies from those of adjustPickSeededQty.
     */
    fun pickSeedCheckToNext(
        mBaseActivity: Activity,
        param: String,
        isCalcNext: Boolean,
        tempInouts: JSONArray
    ) {
        val paramList: MutableList<Any?> = ArrayList()
        paramList.add(param)
        JustRequestUtil.post(
            mBaseActivity, getWavePickUrl(),
            "PickSeedCheckToNext", paramList as List<Any?>?, object : RequestCallBack<JSONObject?>() {
                override fun onSuccess(response: JSONObject?, msg: String?) {
                    mView.onPickSeedCheckToNext(true, msg, response, isCalcNext, tempInouts, false, false)
                }

                override fun onFailure(code: Int, msg: String?) {
                    mView.onPickSeedCheckToNext(false, msg, null, isCalcNext, tempInouts, false, false)
                }
            })
    }

    /**
     * Shares the onPickSeedCheckToNext callback with pickSeedCheckToNext. The only difference in
     * the call is that the first trailing flag is true here, in both success and failure.
     */
    fun adjustPickSeededQty(
        mBaseActivity: Activity,
        param: String,
        isCalcNext: Boolean,
        tempInouts: JSONArray
    ) {
        val paramList: MutableList<Any?> = ArrayList()
        paramList.add(param)
        JustRequestUtil.post(
            mBaseActivity, getWavePickUrl(),
            "AdjustPickSeededQty", paramList as List<Any?>?, object : RequestCallBack<JSONObject?>() {
                override fun onSuccess(response: JSONObject?, msg: String?) {
                    mView.onPickSeedCheckToNext(true, msg, response, isCalcNext, tempInouts, true, false)
                }

                override fun onFailure(code: Int, msg: String?) {
                    mView.onPickSeedCheckToNext(false, msg, null, isCalcNext, tempInouts, true, false)
                }
            })
    }

    /**
     * Builds the page URL with isOrderPick printed as a Boolean. For example, true gives
     * /app/wms/wave/pickwave.aspx?order_pick=true.
     */
    private fun getWavePickUrl(): String {
        return "/app/wms/wave/pickwave.aspx?order_pick=$isOrderPick"
    }


}
