/*
 * Stock of one SKU, listed both by bin and by pack item. Numbers and flags use boxed types, so
 * absent values stay null and must be checked before unboxing.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model.response;

import java.util.List;

public class SkuStockBean {

    public String i_id;
    public String sku_id;
    public String num_sku_id;
    public String name;
    public String properties_value;

    public String skusn_position;

    /**
     * Per-bin quantities, with binded flagging bins tied to the SKU.
     */
    public List<SkuBinItemsBean> sku_bin_items;

    public List<SkuItemsBean> sku_items;
    /**
     * Boxed counts, so either can be null.
     */
    public Integer fromPackQty;
    public Integer fromTotalPackQty;

    public static class SkuBinItemsBean {
        public String bin;
        public Integer qty;
        public Boolean binded;
    }

    /**
     * One pack item placement; combine_sku_id and is_simplify_pack are untyped Object.
     */
    public static class SkuItemsBean {
        public String sku_id;
        public String pack_id;
        public String bin;
        public String pack_type;
        public Integer qty;
        public String modified;
        public Integer co_id;
        public Integer pack_item_id;
        public Object combine_sku_id;
        public Object is_simplify_pack;
        public Integer wh_id;

        public Boolean overflow;
    }
}
