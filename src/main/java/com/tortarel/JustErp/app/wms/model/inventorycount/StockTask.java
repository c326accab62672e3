/*
 * Describes one stock-count task: the warehouse, its type and display options.
 */
package com.tortarel.JustErp.app.wms.model.inventorycount;

public class StockTask {
    public long st_id;
    public int wh_id;
    public String warehouse;
    public String type;
    /**
     * Starts false, so stock stays hidden unless the flag is set.
     */
    public boolean is_show_stock = false;
    public boolean is_open_pack;
    public String remark;
    public int showSkuType;
}
