package com.tortarel.JustErp.lib.logic.model.product;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Prices and quantities stay strings, so values like "11.0" keep their exact text. No
 * serialVersionUID is declared.
 */
public class SkuListResponsedBean implements Serializable {

    /**
     * i_id : C01
     * name : 中文
     * pic_big : www.baidu.com
     * sale_price : 0
     * sku_qty : 11.0
     * pic : www.baid.com
     * properties_value :
     * sales_state : Stopped
     * supplier_i_id : 02.1
     * supplier_name : sss
     * enabled_name: 可用
     * order_able: 9999,
     * items[{sku_id: dy001,
     * pic: https: //img.alicdn.com/img/test.jpg,
     * pic_big: https: //img.alicdn.com/img/test.jpg
     * }]
     */

    public String i_id;
    public String name;
    public String pic_big;
    public String sale_price;
    public String sale_priceNew;
    public String sku_qty;
    public String pic;
    public String properties_value;
    public String sales_state;
    public String sales;
    public String supplier_i_id;
    public int enabled;
    public String enabled_name;
    public String purchase_qty;
    public String order_able;
    public boolean is_gift;
    public String supplier_name;
    public String coidName = "";
    public String coid = "";
    public String bin;
    public boolean isCheck;
    public String sku_id;
    public double weight;
    public ArrayList<ItemModel> items;


    /**
     * Inner, not static: each ItemModel holds its outer bean, and Java serialization writes that
     * bean along with it.
     */
    public class ItemModel implements Serializable {
        public String sku_id;
        public String pic;
        public String pic_big;
    }
}
