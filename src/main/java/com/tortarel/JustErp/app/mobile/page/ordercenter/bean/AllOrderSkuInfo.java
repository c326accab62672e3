/*
 * Holds one SKU line of an order: qty is an int and weight a float starting at 0, while amount and
 * price are kept as Strings.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.bean;

public class AllOrderSkuInfo {

    //商品名称
    public String name;
    public String pic;
    //规格编码
    public String sku_id;
    //商品数量
    public int qty;
    public String amount;
    //属性
    public String properties_value;
    public String u_i_id;
    //是否是赠品
    public boolean is_gift;
    //商品重量
    public float weight = 0.0f;

    //退换货状态
    public String refund_status;
    public String price;
}
