/*
 * Holds two exact BigDecimal price figures, one for the stall and one for the SKU.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model;

import java.math.BigDecimal;

public class KpiPriceResult {

    public BigDecimal stallPirce;
    public BigDecimal skuPirce;
}
