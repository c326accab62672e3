/*
 * Declares the callbacks that a supplier packing screen gets when each step finishes: PO, SKU,
 * purchase order, quality-control, supplier and bin checks, batch packing, adding an SKU item and
 * saving the pack info. The implementer also supplies its host activity.
 */
package com.tortarel.JustErp.app.wms.erp.topack.view

import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.model.BatchIdInfoModel
import com.tortarel.JustErp.app.wms.model.BatchIdListModel
import com.tortarel.JustErp.app.wms.model.ErpToPackItem
import com.tortarel.JustErp.lib.small.IView

interface ErpSupplierPackView : IView {
    val activity: ErpBaseActivity

    /**
     * Receives the batch list and batch info for the default pack item, and either one may be
     * null.
     */
    fun onGetDefaultPackItem(
        supplierListModelList: ArrayList<BatchIdListModel>?,
        mBatchModel: BatchIdInfoModel?
    )

    //检查po单
    fun onCheckPo(rvData: JSONObject?, scanText: String?)

    //检查poSku
    fun onCheckPoSku(sku: String?, scanText: String?)

    //检查采购单
    fun onCheckPurchaseCode(rvData: ArrayList<JSONObject>?, isSuccess: Boolean, msg: String?)

    //检查品控单
    fun onCheckQc(rvData: JSONObject?)

    //检查供应商
    fun onCheckSupplierCode(rvData: JSONObject?)

    /**
     * Receives the bin check result as a plain string, which may be null.
     */
    fun onCheckBin(rvData: String?)

    //批量打包
    fun onBatchToPack(rvData: ArrayList<String>?)

    //添加sku
    fun onAddSkuItems(erpToPackItem: ErpToPackItem?)

    //提交打包
    fun onSubmitAffirmBin()

    //提交打包
    fun onSavePackInfo(response: ArrayList<String>?, isSuccess: Boolean, msg: String?)
}
