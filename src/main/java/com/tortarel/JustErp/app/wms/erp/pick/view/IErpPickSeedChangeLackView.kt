/*
 * Declares the callbacks through which pick adjustment and move-to-next results reach a view. Each
 * result callback starts with isSuccess, followed by a message and nullable response data;
 * onShowConfirmWindowFinish carries no data.
 */
package com.tortarel.JustErp.app.wms.erp.pick.view

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.lib.small.IView
import com.tortarel.common_http.model.base.BaseResponse
import java.math.BigDecimal

interface IErpPickSeedChangeLackView : IView {
    //拣货 完整流程
    fun onAdjust(isSuccess: Boolean, code: Int, msg: String?, rvData: BaseResponse<String>?, isCalcNext: Boolean, qty: BigDecimal?, list: JSONArray?, method: String?
                 , isReLoad: Boolean, isPickRoutesEmpty: Boolean);

    /**
     * Unlike the method of the same name in IErpPickSeedCheckView, this one also passes
     * tempJSONArray and isReLoad.
     */
    fun onPickSeedCheckToNext(isSuccess: Boolean, msg: String?, rvData: JSONObject?, isCalcNext: Boolean, tempJSONArray: JSONArray?, isReLoad: Boolean);

    fun onShowConfirmWindowFinish()
}
