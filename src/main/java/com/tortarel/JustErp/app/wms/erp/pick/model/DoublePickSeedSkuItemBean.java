/*
 * Mutable holder that pairs a bin id and a name with a quantity and a status, and every field
 * starts non-null.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model;

import java.math.BigDecimal;

public class DoublePickSeedSkuItemBean {
    public String bin_id = "";
    public String name = "";
    public BigDecimal qty = BigDecimal.ZERO;
    /**
     * Defaults to "Stock" until a caller sets another value.
     */
    public String status ="Stock";
}
