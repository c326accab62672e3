package com.tortarel.JustErp.app.wms.erp.incount.model;

import java.math.BigDecimal;

//采购在途关联信息
public class PurchaseNotInfo {
    public String sku_id = "";//商品编码
    public BigDecimal in_qty = BigDecimal.ZERO;//在途数
    /**
     * cost_price has no default and may be null. in_qty starts at zero.
     */
    public BigDecimal cost_price;//成本价
    public String SkuCode;//商品唯一码
    public String IId;//款式编码
    public String Name;//款式名称
    public String PropertiesValue;//动态属性
    public String pic;//商品图片
}
