/*
 * Serializable product record mixing style-level fields (name, shop, weight, category, creation
 * time) with SKU-level fields (codes, price, stock, shop price) in one flat class. Every price and
 * quantity is a String, so callers parse before doing arithmetic, and skus, colorList and sizeList
 * stay null until assigned.
 */
package com.tortarel.JustErp.app.stalls.refactor.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductModel implements Serializable {
    public ArrayList<SkuModel> skus;// 款式下面是单,sku列表
    public ArrayList<String> colorList;
    public ArrayList<String> sizeList;

    public String pic;
    public String name;//商品名称
    public String co_id; //所属店铺id
    public String short_name;
    public String weight;//商品重量
    public String category;//类型
    public String created;// 创建时间
    public String n;
    public String i_id;  //商品编码
    public String autoid;

    //sku层面
    public String sku_id;//: 'SKUID规格编码',
    public String osku_id;//: '商家编码',
    public String price;//: '售价',
    public String qty;//: '库存',

    public String c_name;//: '店铺名称',
    public String c_price;//: '经销价',


    public String pic_big;
    public String properties_value;
    public String sale_price;
    public String market_price;

    public String sku_type;
}
