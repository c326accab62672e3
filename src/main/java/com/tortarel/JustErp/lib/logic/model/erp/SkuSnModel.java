/*
 * Holds one SKU serial number with its status, bin, document id, date text and wave.
 */
package com.tortarel.JustErp.lib.logic.model.erp;

public class SkuSnModel {
    public String sku_sn;
    public String status;
    public String bin;
    public long io_id;
    public String sku_id;
    public String io_date;
    public int wave_id;
}
