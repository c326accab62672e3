/*
 * Serializable per-SKU line for settlement, holding codes, type and prices as strings and the
 * checked quantity as an int.
 */
package com.tortarel.JustErp.app.stalls.refactor.model;

import java.io.Serializable;

/**
 * 结算页面，a页面需要用到的支付参数
 */

public class PaySkuParamsModel implements Serializable {
    public String i_id; //商品编码
    public String sku_id; //商品规格SKU
    public String sku_type;// 商品类型
    public String drp_price; //商品的经销价格
    public String text;// 名称
    public String sale_price;
    public int checked_qty;//数量
}
