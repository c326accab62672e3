/*
 * Declares the callbacks of a seed check view. Three loaders receive raw, nullable JSONObject
 * data. The pick, adjust and move-to-next results each report isSuccess and msg with their
 * response and an isCalcNext flag. onShowConfirmWindowFinish carries no data.
 */
package com.tortarel.JustErp.app.wms.erp.pick.view

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.erp.pick.model.response.PickPickResp
import com.tortarel.JustErp.lib.small.IView
import com.tortarel.common_http.model.base.BaseResponse
import java.math.BigDecimal

interface IErpPickSeedCheckView : IView {

    fun onLoadSeedInoutBySkuSn(rvData: JSONObject?)
    fun onLoadSeededQty(rvData: JSONObject?)
    fun onLoadPickSeededQtyJson(rvData: JSONObject?)

    //拣货
    fun onPickPick(isSuccess: Boolean, code: Int, msg: String?, rvData: BaseResponse<PickPickResp>?, isCalcNext: Boolean)
    /**
     * Here rvData is BaseResponse<String>, as in the other seed views, while onAdjust in
     * IErpPickView carries a PickInfoBean response instead.
     */
    fun onAdjust(isSuccess: Boolean, code: Int, msg: String?, rvData: BaseResponse<String>?, isCalcNext: Boolean, qty: BigDecimal?, list: JSONArray?, method: String?
                 , isReLoad: Boolean, isPickRoutesEmpty: Boolean);

    //确认播种 完成确认+跳货、实收数量不足,指向该方法
    fun onPickSeedCheckToNext(isSuccess: Boolean, msg: String?, rvData: JSONObject?, isCalcNext: Boolean)

    fun onShowConfirmWindowFinish()

}
