/*
 * Serializable pair of a SKU id and its counted quantity.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount.model.request;

import java.io.Serializable;
import java.math.BigDecimal;

public class InventoryCountQtyBean implements Serializable {
    public String skuId;
    public BigDecimal qty;
}
