/*
 * Holds a sku id, an ioiId and a picked quantity, which start as an empty string or zero.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model;

import java.math.BigDecimal;

public class PickInoutItemBean {
    public String skuId = "";
    public String ioiId = "";
    public BigDecimal pickedQty = BigDecimal.ZERO;
}
