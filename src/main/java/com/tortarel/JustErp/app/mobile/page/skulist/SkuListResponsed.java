/*
 * Public fields for one SKU list entry: status, name, images, spec, stock, code and price.
 */
package com.tortarel.JustErp.app.mobile.page.skulist;

public class SkuListResponsed {
    public String enabled_name;
    public String name;
    public String pic_big;
    public String pic;
    public String properties_value;
    public int sku_qty;
    public String sku_id;
    public String sale_price;

}
