package com.tortarel.JustErp.app.wms.erp.fahuo.model;

import java.util.List;

public class LidSkuInfoBean {

    /**
     * sku_id : 商品编号
     */
    public String sku_id;
    /**
     * sku_code : 商家编码或者别名
     */
    public String sku_code;
    /**
     * name : 商品名称
     */
    public String name;
    /**
     * properties_value : sku的规格属性的组合字符串
     */
    public String properties_value;
    /**
     * qty : 商品数量
     */
    public int qty;
    /**
     * pic : 商品的图片地址
     */
    public String pic;
    /**
     * i_id : 款式编码
     */
    public String i_id;
    /**
     * other_skuids : 其他的sku条码，不包含当前条码
     */
    public List<String> other_skuids;
    /**
     * is_gift : 是否是赠品
     */
    public boolean is_gift;

    //本地是否选中
    public boolean localIsCheck;

}
