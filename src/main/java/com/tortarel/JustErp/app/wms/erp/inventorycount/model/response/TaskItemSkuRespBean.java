/*
 * Response for a counting task's bin. binInfo describes the pack found at the bin and its per-SKU
 * batch lines, StockPlans lists planned SKU quantities per bin with product name, picture and
 * properties, and ShowSkuType is an integer returned alongside them.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount.model.response;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class TaskItemSkuRespBean implements Serializable {

    /**
     * Pack id and type with the per-SKU batch lines stored in that pack.
     */
    public static class BinInfo implements Serializable {
        public String pack_id;
        public String pack_type;
        public List<BatchInfo> items;
        /**
         * One SKU batch line: quantity, batch id and date, expiry, supplier id and name, and
         * product name.
         */
        public static class BatchInfo implements Serializable {
            public String sku_id;
            public BigDecimal qty;
            public String pb_id;
            public String pb_date;
            public String expiration_date;
            public int pb_supplier;
            public String pb_supplier_name;
            public String name;
        }
    }

    /**
     * One planned line pairing a SKU with a bin and its pack.
     */
    public static class StockPlan implements Serializable {
        public String sku_id;
        public String bin;
        /**
         * The quantity of this SKU in this bin, as a BigDecimal.
         */
        public BigDecimal binSkuQty;
        public String pack_id;
        public String properties_value;
        public String pic;
        public long sp_id;
        public long st_id;
        public String i_id;
        public String name;
        public String pack_type;
    }

    public BinInfo binInfo;
    public List<StockPlan> StockPlans;
    public int ShowSkuType;
}
