/*
 * Pairs a SKU id with a quantity for a blind-pick order line.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model.response;

public class BlindOrderResp {
    public String sku_id;
    public int qty;
}
