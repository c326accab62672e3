/*
 * Records one seeding of a SKU into a document, with its quantity and serial.
 */
package com.tortarel.JustErp.lib.logic.model.erp;

public class SeedModel {
    public String sku_id;
    public long io_id;
    public int qty;
    public String sku_sn;
}
