/*
 * Holds a skuid string and an Int qty, copied at construction into the mutable SkuId and Qty
 * properties.
 */
package com.tortarel.JustErp.app.wms.erp.buhuo.model

data class CreateWaveReqBean(private val skuid : String, private val qty : Int) {
    var SkuId: String = skuid

    var Qty: Int  = qty
}
