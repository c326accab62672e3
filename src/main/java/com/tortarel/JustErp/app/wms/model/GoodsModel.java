/*
 * Plain holder for one goods line; every field, including price and quantity, is a public String.
 */
package com.tortarel.JustErp.app.wms.model;

/**
 * 商品信息
 */
public class GoodsModel {
    public String pic;
    public String sku_id;
    public String num_sku_id;
    public String price;
    public String sku_code;
    public String name;
    public String properties_value;
    public String qty;



}
