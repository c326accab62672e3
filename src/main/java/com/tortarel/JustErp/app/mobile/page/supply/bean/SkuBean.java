/*
 * One SKU row with quantity, name and spec as Strings, the element type of
 * PrintRequsetBean.JsonData.
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean;

public class SkuBean {

    public String qty ;
    public String name ;
    public String spec ;
    public String sku_id ;
    public String supplier_i_id ;

}
