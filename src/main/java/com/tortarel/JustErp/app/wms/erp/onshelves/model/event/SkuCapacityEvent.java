/*
 * Event object carrying a single SKU id, set through its constructor.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.model.event;

public class SkuCapacityEvent {
    public String skuId;

    public SkuCapacityEvent(String skuId) {
        this.skuId = skuId;
    }
}
