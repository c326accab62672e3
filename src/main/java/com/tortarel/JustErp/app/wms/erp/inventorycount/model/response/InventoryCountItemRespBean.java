/*
 * Response describing stock at one bin or pack: total quantity, pack type and per-SKU items
 * carrying batch, expiry, supplier, pre-reduced and frozen quantities.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount.model.response;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class InventoryCountItemRespBean implements Serializable {
    public String bin;
    public String pack_id;
    public BigDecimal TotalQty;
    public String pack_type;
    public List<Item> items;

    public static class Item {
        public String sku_id;
        public BigDecimal qty;
        public String pb_id;
        public String pb_date;
        public String expiration_date;
        public int pb_supplier;
        public String pb_supplier_name;
        public BigDecimal pre_reduce_stock;
        public BigDecimal freeze_qty;
        public String name;
        /**
         * Each item carries its own pack_id besides the one on the outer bean.
         */
        public String pack_id;
    }
}
