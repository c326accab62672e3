/*
 * Data record for one stock-take order line: SKU, quantity before counting, batch, pack, expiry,
 * bin and supplier; Qty is held as text.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount.model;

/**
 * 盘点单Item类
 */
public class StockTakeItem {
    public String SkuId;
    public int SkuBeforeQty;
    public String BatchId;
    public String PackId;
    public String ExpirationDate;
    public String Created;
    public String Qty;
    public String Bin;
    public int SupplierId;
}
