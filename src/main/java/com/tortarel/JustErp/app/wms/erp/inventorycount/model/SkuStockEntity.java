/*
 * Serializable stock record for one SKU, with quantities held as longs starting at zero and name,
 * batch, expiry and supplier details held as strings starting empty.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount.model;

import java.io.Serializable;

public class SkuStockEntity implements Serializable {

    public String sku_id = "";
    public long qty = 0;
    public String name = "";
    public long stockOutQty = 0;
    public long pre_reduce_stock = 0;
    public String pb_id = "";
    public String pb_date = "";
    public String expiration_date = "";
    public String pb_supplier = "";
    public String pb_supplier_name = "";
}
