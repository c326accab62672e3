/*
 * Carries the SKU id of a selected product.
 */
package com.tortarel.JustErp.app.wms.model;

public class SelectProductEvent {
    public String skuId; // 选中的商品skuid
}
