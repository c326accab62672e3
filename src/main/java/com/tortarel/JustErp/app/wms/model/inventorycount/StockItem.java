/*
 * Identifies one stocked SKU by id and bin.
 */
package com.tortarel.JustErp.app.wms.model.inventorycount;

public class StockItem {
    public long SpiId;
    public String SkuId;
    public String Bin;
}
