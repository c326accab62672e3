/*
 * Declares the callbacks a stock-freeze screen implements so lookup results can be handed back to
 * it: bin entry, SKU lookup with the scanned id and freeze quantity, the batch list, the loaded
 * stock quantity, the freeze itself and a supplier check.
 */
package com.tortarel.JustErp.app.wms.erp.mvp.view

import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.model.BatchIdListModel
import com.tortarel.JustErp.lib.logic.model.SkuInfo
import com.tortarel.JustErp.lib.small.IView
import java.math.BigDecimal

/**
 * 商品冻结
 */
interface ErpStockFreezeView : IView{

    /**
     * Gives callers the hosting ErpBaseActivity, so they can reach the screen's activity.
     */
    val activity: ErpBaseActivity

    /**
     * 库位、批次生效时，输入库位后调用
     */
    fun onBinLoad()

    /**
     * 查询SkuId
     */
    fun onSkuIdLoad(skuInfo: SkuInfo?, scanSkuId: String?, freezeQty: BigDecimal?)
    /**
     * 是否要跳到sku列表界面
     */
    fun needJumpSkuList(skuInfo: SkuInfo?): Boolean

    /**
     * 查询批次
     */
    fun onBatchInfo(model: java.util.ArrayList<BatchIdListModel>, batchId: String)


    /**
     * 库存加载完成时调用
     */
    fun onQtyLoad(qty: BigDecimal)

    /**
     * 设置用户输入的冻结数量
     */
    fun setFreezyQty(qty: BigDecimal?)

    /**
     * 商品冻结
     */
    fun onStockFreeze()

    /**
     * 检查供应商
     */
    fun onCheckSupplier(jsonObject: com.alibaba.fastjson.JSONObject?)
}
