/*
 * Describes one bin and the stock lines in it. Each BinSkuItem records a SKU with its batch,
 * dates, pack id, quantity and supplier, and bin_total_qty carries the bin total. Both classes
 * implement Serializable, so a whole bin, items included, can be serialized.
 */
package com.tortarel.JustErp.app.wms.erp.incount.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BinBean implements Serializable{
    public String                 bin_id;
    public List<BinSkuItem>     items           = new ArrayList<BinBean.BinSkuItem>();
    public BigDecimal             bin_total_qty;
    public static class BinSkuItem implements Serializable{
        public String expiration_date;
        public String produced_date;
        public String sku_id;
        public String name;
        public String batch_id;
        public String pack_id;
        public BigDecimal qty;
        public String combine_sku_id;
        public String freeze_qty;
        public int supplier_id;
    }
}
