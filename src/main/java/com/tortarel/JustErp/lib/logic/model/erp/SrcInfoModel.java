/*
 * Pairs a source SKU id with a quantity, as used in the item and order lists.
 */
package com.tortarel.JustErp.lib.logic.model.erp;

public class SrcInfoModel {
    public String src_sku_id;
    public int qty;
}
