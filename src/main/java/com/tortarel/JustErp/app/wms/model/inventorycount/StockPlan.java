/*
 * Identifies one stock plan by id, bin and pack.
 */
package com.tortarel.JustErp.app.wms.model.inventorycount;

public class StockPlan {
    public long sp_id;
    public String bin;
    public String pack_type;
    public String pack_id;
}
