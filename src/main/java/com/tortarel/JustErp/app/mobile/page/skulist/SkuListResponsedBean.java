/*
 * Holds one SKU entry of a list result: name, images, price, stock quantity, bin, nested image
 * items, and an isCheck flag for selection.
 */
package com.tortarel.JustErp.app.mobile.page.skulist;

import java.util.ArrayList;

public class SkuListResponsedBean {
    public String name;
    public String sku_id;
    public String pic;
    public String pic_big;
    public String sale_price;
    public String properties_value;
    public int sku_qty;
    public String i_id;
    public String enabled_name;
    public ArrayList<ItemModel> items;
    public int order_able;
    public boolean isCheck;
    public String bin;
    /**
     * This is a non-static inner class, so each ItemModel instance needs an enclosing
     * SkuListResponsedBean instance.
     */
    public class ItemModel{
        public String sku_id;
        public String pic;
        public String pic_big;
    }
}
