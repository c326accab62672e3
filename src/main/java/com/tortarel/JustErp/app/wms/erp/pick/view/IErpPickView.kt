/*
 * Declares the callbacks that report the results of loading, picking, skipping, adjusting and
 * finishing work to a picking screen. Every callback except reloadPickData and onGoToOfflineList
 * begins with isSuccess. Every response parameter is nullable, so an implementation has to handle
 * missing data. Some results arrive typed, as BaseResponse or response classes, and others as raw
 * String, JSONObject or JSONArray that the implementation parses itself.
 */
package com.tortarel.JustErp.app.wms.erp.pick.view

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.erp.pick.model.response.LoadFirstPickResp
import com.tortarel.JustErp.app.wms.erp.pick.model.response.OfflineFinishInfoResp
import com.tortarel.JustErp.app.wms.erp.pick.model.response.PickFinishSumResp
import com.tortarel.JustErp.app.wms.erp.pick.model.response.PickPickResp
import com.tortarel.JustErp.app.wms.erp.pick.model.response.PickSeedCheckToNextRes
import com.tortarel.JustErp.lib.small.IView
import com.tortarel.common_http.model.base.BaseResponse
import java.math.BigDecimal

/**
 * onPickPick and onAdjust share the trailing parameters qty, list, method, isReLoad and
 * isPickRoutesEmpty. onPickSeedToNextV2 and onPickAndReturnNext carry only qty and list. Here
 * onPickPick's response uses the nullable PickPickResp?, and onAdjust's uses
 * LoadFirstPickResp.PickInfoBean? rather than String.
 */
interface IErpPickView : IView {

    /**
     * rvData arrives as an unparsed String here, unlike the JSONObject passed to onLoadPickInvert.
     */
    fun onLoadFirstPick(isSuccess: Boolean, msg: String?, rvData: String?)
    fun onLoadPickInvert(isSuccess: Boolean, msg: String?, rvData: JSONObject?)
    /**
     * Takes only the isFinish flag, with no success state or message.
     */
    fun reloadPickData(isFinish: Boolean)

    //跳过 单个商品的过
    fun onSkip(isSuccess: Boolean, code: Int, msg: String?, rvData: BaseResponse<PickPickResp?>?)

    //拣货 确定之后，返回商品指向该方法+音量键拣货
    fun onPickPick(isSuccess: Boolean, code: Int, msg: String?, rvData: BaseResponse<PickPickResp?>?, isCalcNext: Boolean, qty: BigDecimal?, list: JSONArray?
                   , method: String?, isReLoad: Boolean, isPickRoutesEmpty: Boolean)

    //拣货完成二次确认，返回后指向该方法
    fun onAdjust(isSuccess: Boolean, code: Int, msg: String?, rvData: BaseResponse<LoadFirstPickResp.PickInfoBean?>?, isCalcNext: Boolean, qty: BigDecimal?, list: JSONArray?, method: String?
                 , isReLoad: Boolean, isPickRoutesEmpty: Boolean)



    //拣货 跳拣货路线,指向该方法
    fun onPickFinish(isSuccess: Boolean, msg: String?, rvData: String?)

    //拣货 完成确认+跳货、实收数量不足,指向该方法
    fun onPickSeedCheckToNext(isSuccess: Boolean, msg: String?, rvData: JSONObject?, isCalcNext: Boolean, tempJSONArray: JSONArray?, isReLoad: Boolean, isPickRoutesEmpty: Boolean)

    //拣货 完成确认+跳货、实收数量不足,指向该方法 V2版
    fun onPickSeedToNextV2(isSuccess: Boolean, code: Int, msg: String?, rvData: PickSeedCheckToNextRes?, isCalcNext: Boolean, qty: BigDecimal?, list: JSONArray?, json: JSONObject?)

    /**
     * Has no parameters, so the view gets no data with this call.
     */
    fun onGoToOfflineList()

    //跳过路径
    fun onSkipPickRoute(isSuccess: Boolean, msg: String?, rvDataList: JSONArray?)

    //离线拣货
    fun onSkipBin(isSuccess: Boolean, msg: String?, rvData: JSONObject?)

    //小批量合单拣货完成提示 完整流程
    fun onPickFinishSum(isSuccess: Boolean, msg: String?, resp: PickFinishSumResp?);

    //小批量拆单播种-最后一页拣货完成，点击完成，获取拣货信息
    fun onPickLastCheck(isSuccess: Boolean, msg: String?, resp: OfflineFinishInfoResp?)

    //拣货 完整流程
    fun onPickSingle(isSuccess: Boolean, msg: String?, rvData: JSONObject?, isCalcNext: Boolean, list: JSONArray?);

    //拣货 完整流程
    fun onPickAndReturnNext(isSuccess: Boolean, code: Int, msg: String?, rvData: JSONObject?, isCalcNext: Boolean, qty: BigDecimal?, list: JSONArray?);

}
