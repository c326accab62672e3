package com.tortarel.JustErp.app.wms.erp.aftersale.model.prue;

/**
 * 退单 批次号选择
 */
public class BatchItem {
    /**
     * One batch choice for a returned SKU, linked to its order by o_id.
     */
    public long o_id;
    public String sku_id;
    public String batch_id;

    public String produced_date;
    public String expiration_date;

    public int supplier_id;
    public String supplier_name;
}
