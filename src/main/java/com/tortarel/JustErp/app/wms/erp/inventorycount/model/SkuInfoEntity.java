/*
 * Plain data record for one SKU in a bin or pack, with owner, warehouse, supplier, batch, expiry
 * and quantity fields; string fields start as empty text.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount.model;

import java.math.BigDecimal;

public class SkuInfoEntity {
    public String pack_id = "";
    public String bin = "";
    public String sku_id = "";
    public String pack_type = "";
    public int co_id;
    public int wh_id;
    public int supplier_id;
    public int pack_item_id;
    public BigDecimal qty;
    public String combine_sku_id = "";
    public String created = "";
    public String batch_id = "";
    public String expiration_date = "";
    /**
     * This text field is separate from the BigDecimal qty above, since Java names are
     * case-sensitive.
     */
    public String Qty;
    public String wait_pick_qty = "";
    public String supplier_name = "";
    public int remainqty;
}
