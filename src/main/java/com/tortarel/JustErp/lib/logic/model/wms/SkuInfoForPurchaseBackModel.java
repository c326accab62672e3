/*
 * Extends SkuInfo with an int sub-pack count, a BigDecimal maximum quantity and a sku_sn string.
 */
package com.tortarel.JustErp.lib.logic.model.wms;

import com.tortarel.JustErp.lib.logic.model.SkuInfo;

import java.math.BigDecimal;

public class SkuInfoForPurchaseBackModel extends SkuInfo {

    public int sub_pack_qty;
    public BigDecimal maxQty;
    public String sku_sn;

}
