/*
 * Plain field holder for one SKU row; the list screen fills it with fastjson, which binds each
 * public field to the JSON key of the same name.
 */
package com.tortarel.JustErp.app.wms.erp.topack.model;

public class ScmSkuInfo {
    public String sku_id;
    public String i_id;
    public String name;
    public String properties_value;
    public String sale_price;
    public int sku_qty;
    public String pic;
    public String pic_big;
    public int weight;
    public int enabled;
    public String bin;
    public int order_able;
    public String enabled_name;
}
