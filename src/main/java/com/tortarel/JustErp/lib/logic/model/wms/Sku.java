/*
 * Warehouse SKU record with string quantities and an int sub-pack count.
 */
package com.tortarel.JustErp.lib.logic.model.wms;

public class Sku {

    public String i_id;
    public String skuId;
    public String propertiesValue;
    public String name;
    public String pic;
    public String qty;
    public String bin;
    public String recommend_bin;
    public String packItemId;
    public int subPackQty;
    public String subPackUnit;
    /**
     * The fields from here down start as empty strings, while the ones above stay null when unset.
     */
    public String batch_id = "";
    public String created = "";
    public String supplier_id = "";
    public String produced_date = "";
    public String expiration_date = "";
    public String coid = "";
    public String coidName = "";
    public String freeze_qty = "";
    public String sku_code = "";

}
