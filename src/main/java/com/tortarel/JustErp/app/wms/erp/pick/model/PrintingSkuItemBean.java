/*
 * Per-sku row for a wave that carries display text plus qty, pickedQty and stockOutQty and a skip
 * flag. Strings start empty and quantities start at zero, so callers can read them without null
 * checks.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model;

import java.math.BigDecimal;

public class PrintingSkuItemBean {
    public String waveId = "";
    public String skuId = "";
    public String name = "";
    public String url = "";
    public String iid = "";
    public String propertiesValue = "";
    public BigDecimal qty = BigDecimal.ZERO;
    public BigDecimal pickedQty = BigDecimal.ZERO;
    public BigDecimal stockOutQty = BigDecimal.ZERO;
    public boolean skip;
}
