/*
 * Minimal pair of a sku id and a quantity, which start as an empty string and zero.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model;

import java.math.BigDecimal;

public class SkuItemBean {

    public String skuId = "";
    public BigDecimal qty = BigDecimal.ZERO;
}
