/*
 * One SKU line of an order, with its ordered quantity and the quantity already packed.
 */
package com.tortarel.JustErp.app.wms.model.Shippingack;

import com.tortarel.JustErp.common.util.DecimalUtil;

import java.math.BigDecimal;

public class IOItem {

    public String SkuId;
    public String ScanSkuId;
    public String SkuCode;
    public String IId;
    public BigDecimal qty;
    public BigDecimal packed_qty;
    public String PropertiesValue;

    public IOItem() {
    }

    /**
     * Returns qty minus packed_qty; any null handling is left to DecimalUtil.subtract.
     */
    public BigDecimal needPackQty() {
        return DecimalUtil.subtract(qty, packed_qty);
    }
}
