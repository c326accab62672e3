/*
 * Declares result callbacks for a seed view: move-to-next, pick and adjust, each with isSuccess,
 * msg and isCalcNext. onShowConfirmWindowFinish carries no data.
 */
package com.tortarel.JustErp.app.wms.erp.pick.view

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.erp.pick.model.response.PickPickResp
import com.tortarel.JustErp.lib.small.IView
import com.tortarel.common_http.model.base.BaseResponse
import java.math.BigDecimal

interface IErpPickSeedNewView : IView {

    //确认播种 完成确认+跳货、实收数量不足,指向该方法
    fun onPickSeedCheckToNext(isSuccess: Boolean, msg: String?, rvData: JSONObject?, isCalcNext: Boolean)

    //拣货 点击拣货按钮,指向该方法
    fun onPickPick(isSuccess: Boolean, code: Int, msg: String?, rvData: BaseResponse<PickPickResp>?, isCalcNext: Boolean)

    /**
     * Its parameters match onAdjust in IErpPickSeedCheckView and IErpPickSeedChangeLackView.
     * onPickPick here takes BaseResponse<PickPickResp> with a non-null type argument.
     */
    fun onAdjust(isSuccess: Boolean, code: Int, msg: String?, rvData: BaseResponse<String>?, isCalcNext: Boolean, qty: BigDecimal?, list: JSONArray?, method: String?
                 , isReLoad: Boolean, isPickRoutesEmpty: Boolean);



    fun onShowConfirmWindowFinish()
}
