/*
 * Result of a product search for a bin or pack: location, warehouse, pack data, a time range and a
 * list of items with quantities. Most string fields start as empty strings, while wh_type, items,
 * SkuPackList and pack_items start null. ItemsBean and SkuPackListBean declare no fields, so they
 * hold nothing.
 */
package com.tortarel.JustErp.lib.logic.model;

import java.math.BigDecimal;
import java.util.List;

/**
 * 搜索后的商品数据
 */
public class PackSearchModel {


    /**
     * bin : axb
     * pack_id :
     * pack_items : [{"sku_id":"aassddwww","i_id":"","properties_value":"","name":"测试商品1","qty":99.00}]
     * warehouse : JBCK
     * wh_id : 256
     * wh_type : 普通仓库
     * pack_type : 正品/良品
     * items : {}
     * SkuPackList : {}
     */


    public String bin = "";
    public String pack_id = "";
    public String batch_id = "";

    public String warehouse = "";
    public int wh_id;
    public String wh_type;
    public String pack_type = "";
    public String position = "";
    public String StartTime = "";
    public String EndTime = "";

    public ItemsBean items;

    public SkuPackListBean SkuPackList;

    public List<PackItemsBean> pack_items;

    public static class SkuPackListBean {
    }

    public static class ItemsBean {
    }

    public static class PackItemsBean {
        /**
         * sku_id : aassddwww
         * i_id :
         * properties_value :
         * name : 测试商品1
         * qty : 99.0
         */
        public String sku_id = "";
        public String i_id = "";
        public String properties_value = "";
        public String name = "";
        public String pb_id = "";
        public String pb_date = "";
        public String expiration_date = "";
        /**
         * qty and localQty are BigDecimal with no default, so both stay null until assigned;
         * compare them with compareTo, because equals also checks scale (99.0 is not equal to
         * 99.00).
         */
        public BigDecimal qty;
        public BigDecimal localQty;
    }
}
