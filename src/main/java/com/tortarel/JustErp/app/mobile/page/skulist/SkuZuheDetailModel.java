package com.tortarel.JustErp.app.mobile.page.skulist;

import java.util.ArrayList;

/**
 * Response of GetCombineSku. Numbers are kept as strings.
 */
public class SkuZuheDetailModel {
    public String i_id;
    public String sku_id;//商品编号
    public String name;//商品名称
    public String sku_qty;//库存
    /**
     * bindData never reads this field. The component rows come from combineSkus.
     */
    public String combine_skus;//组合商品
    public String weight;//重量
    public String sale_price;//销售价
    public String pic;//商品图片
    public String vc_name;//虚拟仓
    public String v_stock;//占用库存
    public String properties_value;//规格
    public ArrayList<ItemModel> combineSkus;

    public static class ItemModel {
        public String src_sku_id;//商品编码
        public String name;//商品名
        public String properties_value;//规格
        public String pic;//图片地址
        /**
         * qty and stock are decimal strings shown through DecimalUtil.
         */
        public String qty;
        public String sale_price;//销售价
        public String stock;//实际库存
    }
}
