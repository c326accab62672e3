/*
 * Request body pairing a SKU id with a wave id.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model.request

data class BinStockReqBean(
    val sku_id: String,
    val wave_id: Long
)
