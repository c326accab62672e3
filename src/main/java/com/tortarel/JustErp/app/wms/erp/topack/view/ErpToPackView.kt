/*
 * Declares the callbacks a to-pack screen gets for supplier and quality-control checks, batch
 * packing with a quantity, bin checks and bin confirmation, the pack result, SKU bin loading and
 * printing. The implementer supplies its host activity.
 */
package com.tortarel.JustErp.app.wms.erp.topack.view

import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.model.BatchIdInfoModel
import com.tortarel.JustErp.app.wms.model.BatchIdListModel
import com.tortarel.JustErp.lib.logic.util.PrintUtil
import com.tortarel.JustErp.lib.small.IView
import java.math.BigDecimal

interface ErpToPackView : IView {
    val activity: ErpBaseActivity

    fun onGetDefaultPackItem(
        supplierListModelList: ArrayList<BatchIdListModel>?,
        mBatchModel: BatchIdInfoModel?
    )

    //检查供应商
    fun onCheckSupplierCode(rvData: JSONObject?)

    //检查品控
    fun onCheckQc(rvData: JSONObject?)

    //提交批量打包
    fun onBatchToPack(rvData: ArrayList<String>?, qty: BigDecimal?)

    fun onCheckBin(rvData: String?)

    //提交打包
    fun onToPack(isSuccess: Boolean, msg: String?, rvData: JSONObject?)

    //加载库位
    fun onLoadSkuBins(rvData: JSONObject?)

    /**
     * Gets a print helper together with the content lines to print.
     */
    fun onPrintBin(rvData: PrintUtil?, content: ArrayList<String>?)

    //提交确认库位
    fun onSubmitAffirmBin(rvData: ArrayList<String>?)

    /**
     * Gets only the print helper, with no separate content list.
     */
    fun onPrintItemInfo(rvData: PrintUtil?)
}
