/*
 * Plain data holder for one SKU record: every field is public and there are no methods, so
 * whatever code fills and shows it sets and reads the values directly. Most values, prices and
 * quantities included, are kept as strings; only ids, flags and a few counts are ints. Nested
 * types hold the structured parts: third-party barcodes as name/value pairs, entries of the base
 * list, and a group of values keyed by the same names as the top-level other_* and other_price_*
 * fields.
 */
package com.tortarel.JustErp.app.mobile.page.skulist;

import java.util.List;

public class SkuInfoReponsedBean {
    /**
     * The int fields here and below default to 0 rather than null when never set, so 0 cannot be
     * told apart from a missing value.
     */
    public int autoid;
    /**
     * 成本价
     */
    public String cost_price;
    /**
     * 零售价
     */
    public String sale_price;

    /**
     * 条形码
     */
    public String sku_code;
    /**
     * 第三方条码
     */
    public List<Ups> ups;

    public int c_id;
    public int co_id;

    public String created;
    /**
     * 是否启用
     */
    public int enabled;

    public int sku_orderable;

    public int sku_qty;

    public String remark;
    /**
     * 图片
     */
    public String pic;

    /**
     * 货品分类
     */
    public String category;
    /**
     * 款式编码
     */
    public String i_id;


    /**
     * The list fields sku_urls, ups and base all start as null, so callers must check before
     * iterating.
     */
    public List<String> sku_urls;


    public String sku_sale_price;

    public String h;
    /**
     * 颜色名称
     */
    public String color;

    public String l;

    public String other_4;
    /**
     * 多规格ID
     */
    public String sku_id;
    public String drp_price_5;

    /**
     * 货品名称
     */
    public String name;

    public String other_bin;

    public String drp_price_2;

    public String supplier_id;
    public String supplier_i_id;

    public String other_7;

    public String w;

    public String vc_name;

    public String pic_big;

    public String drp_price_3;

    public String shop_qty;

    public String modified;

    public String creator;
    public String drp_price_4;
    public String combine_skus;

    public String color_id;

    public String sku_id_old;

    public String name_old;

    public String sku_tag;

    public String other_1;
    public String other_2;

    public String supplier_sku_id;

    public String other_10;
    public String color_hex;

    public int stock_status;

    public String other_8;
    public String other_9;

    public String ts;
    public String timestamp;

    public String monitor_price_4;

    public String item_type;


    public String stock_disabled;
    /**
     * 市场价
     */
    public String market_price;
    public String properties_id;

    public String monitor_price_5;

    public String properties_name;
    public String other_price_1;
    public String brand_id;
    public String modifier_name;
    public String creator_name;
    public String properties_value;
    public String monitor_price_1;
    public String monitor_price_2;
    public String sku_type;
    public String shop_status;
    public String drp_price_1;
    public String monitor_price_3;
    public String other_price_2;

    /**
     * 货品简称
     */
    public String short_name;
    public String other_6;
    public String brand;
    public String supplier_name;
    public String other_price_3;

    public String weight;
    public String bin;
    public String other_price_4;
    public String other_price_5;
    public List<SkuBase> base;
    /**
     * The field has the same name as its type; in an expression Java resolves the name to the
     * field, so SkuSetColumnMap.other_1 reads this object's value.
     */
    public SkuSetColumnMap SkuSetColumnMap;
    public String other_3;

    public String modifier;
    public String other_5;

    /**
     * Carries one string for each of the ten other_N and five other_price_N fields of the outer
     * class, under the same names.
     */
    public static class SkuSetColumnMap {


        public String other_1;

        public String other_10;

        public String other_2;

        public String other_3;

        public String other_4;

        public String other_5;

        public String other_6;

        public String other_7;

        public String other_8;

        public String other_9;

        public String other_price_1;

        public String other_price_2;

        public String other_price_3;

        public String other_price_4;

        public String other_price_5;
    }

    /**
     * Both strings start empty rather than null, so an instance that is never filled still renders
     * as blank text.
     */
    public static class Ups {
        public String name = "";
        public String value = "";
    }

    /**
     * The primitive fields sort and copyAble default to 0 and false, and the string fields default
     * to null.
     */
    public static class SkuBase {

        public int sort;
        public String field;
        public String name;
        public String value;
        public boolean copyAble;
    }

}
