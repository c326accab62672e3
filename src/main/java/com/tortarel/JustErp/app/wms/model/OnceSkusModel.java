/*
 * Carries one SKU entry: an id, the SKU id, and a quantity that starts at zero rather than null.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class OnceSkusModel implements Serializable {
    public String onceSkuId = "";
    public BigDecimal qty = BigDecimal.ZERO;
    public String skuId = "";
}
