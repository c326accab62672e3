/*
 * Serializable detail view of a stock plan. It holds the plan itself, the bin with its item lines,
 * per-pack SKU quantities and the overall SKU quantities. Each nested type is also Serializable,
 * so the whole graph can go through Java serialization.
 */
package com.tortarel.JustErp.app.wms.model.inventorycount;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;

public class StockPlanDetail implements Serializable {

    public StockPlan StockPlan;

    public BinInfo binInfo;

    public List<PackQty> packQtys;

    /**
     * LinkedHashMap keeps SKU ids in the order they were inserted, so iteration is stable.
     */
    public LinkedHashMap<String, BigDecimal> skuQtys;

    public List<String> Skuids;

    /**
     * Quantities per SKU for a single pack, kept in insertion order.
     */
    public static class PackQty implements Serializable {
        public String PackId;
        public LinkedHashMap<String, BigDecimal> skuQtys;
    }

    /**
     * A bin with its pack, its total quantity and its stock lines.
     */
    public static class BinInfo implements Serializable {
        public List<Item> items;

        public String bin;
        public String pack_id;
        public String pack_type;

        public BigDecimal TotalQty;

        public int whId;

        /**
         * One stock line: quantity, frozen and pre-reduced quantities, dates and supplier.
         */
        public static class Item implements Serializable {

            public BigDecimal qty;
            public String pack_id;
            public String sku_id;
            public String name;
            public String pb_date;
            public String expiration_date;
            public BigDecimal freeze_qty;
            public BigDecimal pre_reduce_stock;

            public String pb_supplier_name;
            public int pb_supplier;
            public String pb_id;
        }
    }
}
