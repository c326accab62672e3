/*
 * Mutable holder pairing a SKU and a bin with two nullable quantities that start at 0.
 */
package com.tortarel.JustErp.app.wms.model

class ChangeBinInfo{
    var skuId: String = "";
    var bin: String = "";
    var PackItemQty: Int?=0;
    var noPickQty: Int?=0;
}
