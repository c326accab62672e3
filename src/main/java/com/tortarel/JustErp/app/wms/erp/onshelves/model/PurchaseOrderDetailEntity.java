/*
 * Purchase order detail with supplier fields, sub-pack and quality SKU lists, two string-to-string
 * maps, and one PItemsBean per order line.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.model;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public class PurchaseOrderDetailEntity {
    public String SupplierCode;
    public String SupplierName;
    public String PoType;
    public int more_rate;
    public List<String> SubPackList;
    public List<String> QualitySku;

    public HashMap<String, String> unIOItems;

    public HashMap<String, String> realUnIOItems;

    public List<PItemsBean> pItems;
    public int SupplierId;

    /**
     * One order line: SKU identity and display fields, ordered and out-of-stock counts and price
     * as ints, batch and dates as strings, and ioQty as a BigDecimal.
     */
    public static class PItemsBean {
        public String sku_id;
        public String sku_code;
        public String name;
        public String pic;
        public String properties_value;
        public int qty;
        public int stockout_qty;
        public int price;
        public String batch_id;
        public int supplier_id;
        /**
         * Starts as an empty string, so an unset supplier name reads as empty rather than null.
         */
        public String supplier_name = "";
        public String produced_date;
        public String expiration_date;
        public String num_sku_id;
        public BigDecimal ioQty;
    }
}
