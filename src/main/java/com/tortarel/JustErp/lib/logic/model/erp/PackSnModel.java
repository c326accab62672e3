/*
 * Links a pack serial string to a SKU id and a quantity.
 */
package com.tortarel.JustErp.lib.logic.model.erp;

public class PackSnModel {
    public String sku_id;
    public int qty;
    public String pack_sn;
}
