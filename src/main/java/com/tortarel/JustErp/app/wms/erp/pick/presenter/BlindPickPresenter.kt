/*
 * Drives the blind-pick screen: each public method sends one backend request and reports the
 * outcome to an IBlindPickView callback as a success flag, a message, and the parsed body (or
 * null). Most calls post to pickwave.aspx with a one-element list holding a JSON string;
 * checkSkuStock sends positional values, and loadRecomBin posts a bean to a web API. When a
 * response carries its own success and message, those decide the outcome, and an empty message
 * falls back to the transport message. Callers pass wave ids in; mWaveId is only recorded from the
 * wave load.
 */
package com.tortarel.JustErp.app.wms.erp.pick.presenter

import android.app.Activity
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.erp.onshelves.model.SkuBinInfoWhIdBean
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfo
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.LoadSkuBinBean
import com.tortarel.JustErp.app.wms.erp.pick.model.response.BlindListResp
import com.tortarel.JustErp.app.wms.erp.pick.model.response.BlindOrderResp
import com.tortarel.JustErp.app.wms.erp.pick.model.response.BlindPickRespBean
import com.tortarel.JustErp.app.wms.erp.pick.model.response.FinishWaveResp
import com.tortarel.JustErp.app.wms.erp.pick.model.response.SkuStockBean
import com.tortarel.JustErp.app.wms.erp.pick.model.response.StatusResp
import com.tortarel.JustErp.common.util.DebugLog
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.model.SkuInfo
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.util.CommonRequest
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import java.util.ArrayList
import java.util.LinkedList

/**
 * Keeps the view for its whole life and calls back into it from every request callback; the view's
 * Activity serves as the request context.
 */
class BlindPickPresenter(var mView: IBlindPickView) {

    private val TAG: String = "BlindPickPresenter"
    private var mWaveId: Long = 0L
    private var mOrderCache = JSONObject()
    private var mStockCache = JSONObject()

    /**
     * Reports the default pack list through onWhIdLoad, posting with the application context
     * rather than the Activity.
     */
    fun loadWhId() {
        JustRequestUtil.post(
            mView.context.applicationContext,
            "/app/wms/ToPack/ToBin.aspx",
            "GetDefaultPacks",
            object : RequestCallBack<MutableList<WhInfo>>() {
                override fun onSuccess(resp: MutableList<WhInfo>?, msg: String?) {
                    mView.onWhIdLoad(true, msg, resp)
                }

                override fun onFailure(errorCode: Int, msg: String) {
                    mView.onWhIdLoad(false, msg, null)
                }
            })
    }

    /**
     * Scans a carry code by sending CarryId and WhId with an empty DefaultPackId. Example: with
     * resp.success true, resp.message empty and msg "ok", the view receives (true, "ok", resp).
     */
    fun loadWaveInfo(carrayCode: String, whId: Int) {
        val greq = LinkedList<Any>()
        val json = JSONObject()
        json.put("CarryId", carrayCode)
        json.put("WhId", whId)
        json.put("DefaultPackId", "")
        greq.add(json.toJSONString())

        JustRequestUtil.post(
            mView.context,
            "/app/wms/wave/pickwave.aspx",
            "BlindPickScanCarryid", greq,
            object : RequestCallBack<BlindListResp>() {
                override fun onSuccess(resp: BlindListResp?, msg: String?) {
                    resp?.let {
                        mView.onWaveLoad(
                            it.success,
                            if (StringUtil.isEmpty(it.message)) msg else it.message, it
                        )
                        // Recorded after the view callback has run; a null response leaves the
                        // previous wave id in place.
                        mWaveId = it.wave_id
                    } ?: mView.onWaveLoad(false, msg, null)
                }

                // errorCode is not passed on, so the view sees only the message.
                override fun onFailure(errorCode: Int, msg: String?) {
                    mView.onWaveLoad(false, msg, null)
                }
            })
    }


    /**
     * Level codes passed to onSkuCheck: 0 on success, 3 for a null or unsuccessful AjaxInfo, and 4
     * when an exception is caught.
     */
    fun loadSkuInfo(srcScanSkuId: String, skuId: String) {
        DebugLog.d(TAG, "loadSkuInfo: $skuId")
        CommonRequest.getSkuInfo(
            mView.context,
            Scan.Pick,
            srcScanSkuId,
            skuId,
            object : CommonRequest.OnSkuLoadListener {
                override fun onSkuLoaded(ajaxinfo: AjaxInfo?) {
                    DebugLog.d(TAG, "getSkuInfo: $skuId")
                    try {
                        if (ajaxinfo == null) {
                            mView.onSkuCheck(false, "数据异常，请稍候重试", 3, null)
                            return
                        } else {
                            if (!ajaxinfo.IsSuccess) {
                                mView.onSkuCheck(false, ajaxinfo.ErrorMsg, 3, null)
                                return
                            }
                            // The cast throws if Obj holds another type, and the catch below turns
                            // that into a level-4 failure carrying the exception message.
                            val skuInfo =
                                ajaxinfo.Obj as SkuInfo
                            mView.onSkuCheck(true, "", 0, skuInfo)
                            return
                        }
                    } catch (e: Exception) {
                        DebugLog.e(TAG, "getSkuInfo: $e")
                        mView.onSkuCheck(false, e.message, 4, null)
                        e.printStackTrace()
                    }
                }
            })

    }

    //商品库存
    fun loadSkuStockAndOrderCount(whId: Int, skuId: String) {
        // Only the stock request is sent here; the order count needs its own loadOrderCount call.
        checkSkuStock(whId, skuId)
    }

    /**
     * Parameters are positional (skuId, then whId), so swapping them changes the request. A null
     * body is reported the same way as a transport failure, as a level-3 failure.
     */
    fun checkSkuStock(whId: Int, skuId: String) {
        val list = ArrayList<Any>()
        list.add(skuId)
        list.add(whId)
        JustRequestUtil.post(
            mView.context,
            "/app/wms/OtherInOut/OtherOutCount.aspx",
            "LoadSkuInfoInDefaultPack",
            list, object : RequestCallBack<SkuStockBean>() {

                override fun onSuccess(sku: SkuStockBean?, msg: String?) {
                    if (sku == null) {
                        mView.onSkuStockLoad(false, msg, 3, null)
                    } else {
                        mView.onSkuStockLoad(true, msg, 0, sku)
                    }
                }

                // errorCode is dropped; the failure reaches the view at level 3 with the transport
                // message.
                override fun onFailure(errorCode: Int, msg: String?) {
                    mView.onSkuStockLoad(false, msg, 3, null)
                }
            })
    }

    /**
     * Sends {"SkuId": skuId}. Only a null body or a transport failure counts as failure, because
     * no success field of BlindOrderResp is read here.
     */
    fun loadOrderCount(skuId: String) {
        val greq = ArrayList<Any>()
        val json = JSONObject()
        json.put("SkuId", skuId)
        greq.add(json.toJSONString())
        JustRequestUtil.post(
            mView.context,
            "/app/wms/wave/pickwave.aspx",
            "GetInoutQtyBySkuid",
            greq,
            object : RequestCallBack<BlindOrderResp>() {
                override fun onSuccess(resp: BlindOrderResp?, msg: String?) {
                    if (resp == null) {
                        mView.onSkuOrderLoad(false, msg, null)
                    } else {
                        mView.onSkuOrderLoad(true, msg, resp)
                    }
                }

                override fun onFailure(errorCode: Int, msg: String?) {
                    mView.onSkuOrderLoad(false, msg, null)
                }
            })
    }


    /**
     * qty is passed to onPicked on every path, so the view knows which amount the result refers
     * to. With a body present, success comes from resp.success rather than from the transport.
     */
    fun pick(waveId: Long, skuId: String, qty: Int) {
        val greq = ArrayList<Any>()
        val json = JSONObject()
        json.put("WaveId", waveId)
        json.put("SkuId", skuId)
        json.put("Qty", qty)
        greq.add(json.toJSONString())
        JustRequestUtil.post(
            mView.context,
            "/app/wms/wave/pickwave.aspx",
            "BlindPickScanSkuid", greq,
            object : RequestCallBack<BlindPickRespBean>() {
                override fun onSuccess(resp: BlindPickRespBean?, msg: String?) {
                    if (resp == null) {
                        mView.onPicked(false, msg, qty, null)
                    } else {
                        mView.onPicked(
                            resp.success,
                            if (StringUtil.isEmpty(resp.message)) msg else resp.message,
                            qty,
                            resp
                        )
                    }
                }

                override fun onFailure(errorCode: Int, msg: String?) {
                    mView.onPicked(false, msg, qty, null)
                }
            })
    }

    /**
     * Follows the same reporting pattern as pick: a non-null body is judged by its own success
     * flag and message.
     */
    fun finishWave(waveId: Long) {
        val greq = ArrayList<Any>()
        val json = JSONObject()
        json.put("WaveId", waveId)
        greq.add(json.toJSONString())
        JustRequestUtil.post(
            mView.context,
            "/app/wms/wave/pickwave.aspx",
            "FinishBlindPick", greq,
            object : RequestCallBack<FinishWaveResp>() {
                override fun onSuccess(resp: FinishWaveResp?, msg: String?) {
                    if (resp == null) {
                        mView.onFinishWave(false, msg, null)
                    } else {
                        mView.onFinishWave(
                            resp.success,
                            if (StringUtil.isEmpty(resp.message)) msg else resp.message,
                            resp
                        )
                    }
                }

                override fun onFailure(errorCode: Int, msg: String?) {
                    mView.onFinishWave(false, msg, null)
                }

            })
    }

    /**
     * Sends both WaveId and CarryId to ResetBlindPick and reports the outcome through
     * onResetRecord.
     */
    fun resetRecordData(waveId: Long, carrayCode: String) {
        val greq = ArrayList<Any>()
        val json = JSONObject()
        json.put("WaveId", waveId)
        json.put("CarryId", carrayCode)
        greq.add(json.toJSONString())
        JustRequestUtil.post(
            mView.context,
            "/app/wms/wave/pickwave.aspx",
            "ResetBlindPick", greq,
            object : RequestCallBack<StatusResp>() {

                override fun onSuccess(resp: StatusResp?, msg: String?) {
                    if (resp == null) {
                        mView.onResetRecord(false, msg, null)
                    } else {
                        mView.onResetRecord(
                            resp.success,
                            if (StringUtil.isEmpty(resp.message)) msg else resp.message,
                            resp
                        )
                    }
                }

                override fun onFailure(errorCode: Int, msg: String?) {
                    mView.onResetRecord(false, msg, null)
                }
            })
    }

    /**
     * Builds a LoadSkuBinBean in which only SkuId changes from call to call; the flags, PackId and
     * the one-entry ToBinWhIds list are fixed.
     */
    fun loadRecomBin(skuId: String, whId: Int) {
        val skuIds = ArrayList<String>()
        skuIds.add(skuId)
        val whIds = ArrayList<Int>()
        whIds.add(1)
        val loadSkuBinBean = LoadSkuBinBean()
        loadSkuBinBean.FromWarehouseType = "default"
        loadSkuBinBean.IsInit = false
        loadSkuBinBean.PackId = ""
        loadSkuBinBean.IsPurchaseInAndToBin = false
        loadSkuBinBean.SkuId = skuId
        loadSkuBinBean.ToBinWhIds = whIds
        // Web API call with event id 10005, answered through a DataListener instead of a
        // RequestCallBack.
        JustRequestUtil.postWebapi(
            mView.context.applicationContext,
            10005,
            "/webapi/WmsApi/SkuBinQuery/LoadAndCalcSkuBinInfos",
            loadSkuBinBean,
            object : DataListener<SkuBinInfoWhIdBean>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseResponse<SkuBinInfoWhIdBean>
                ) {
                    // Success needs both code 0 and non-null data. Every failure path passes an
                    // empty message, so the view gets no server text in that case.
                    if (response.code == 0 && response.data != null) {
                        mView.onRecomBinLoad(true, response.msg, response.data)
                    } else {
                        mView.onRecomBinLoad(false, "", null)
                    }
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseResponse<SkuBinInfoWhIdBean>
                ) {
                    mView.onRecomBinLoad(false, "", null)
                }

            })

    }

    /**
     * Callback contract for the screen: every method receives a success flag and a nullable
     * message, and the result object is null whenever the request itself failed or returned no
     * body.
     */
    interface IBlindPickView {
        /**
         * Used as the request context; some requests use its application context instead.
         */
        val context: Activity

        fun onSkuCheck(success: Boolean, msg: String?, level: Int, skuInfo: SkuInfo?)

        fun onSkuStockLoad(success: Boolean, msg: String?, level: Int, stock: SkuStockBean?)

        fun onSkuOrderLoad(success: Boolean, msg: String?, orderCount: BlindOrderResp?)

        fun onPicked(success: Boolean, msg: String?, qty: Int, resp: BlindPickRespBean?)

        fun onResetRecord(success: Boolean, msg: String?, result: StatusResp?)

        fun onFinishWave(success: Boolean, msg: String?, finish: FinishWaveResp?)

        fun onWaveLoad(success: Boolean, msg: String?, pickListResp: BlindListResp?)

        fun onRecomBinLoad(
            success: Boolean,
            msg: String?,
            skusRecomBin: SkuBinInfoWhIdBean?
        )

        fun onWhIdLoad(success: Boolean, msg: String?, list: List<WhInfo>?)
    }
}
