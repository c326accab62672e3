/*
 * One purchase order line. Every quantity, date and price is a String, so callers must parse it
 * before doing arithmetic.
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean;

public class PurchaseItemBean {

    public String big_pic ;
    public String i_id ;
    public String item_i_id ;
    /**
     * qty, in_qty and plan_arrive_qty have no initialiser and stay null until assigned.
     */
    public String qty ;
    public String delivery_date ;
    public String in_qty ;
    public String name ;
    public String plan_arrive_date ;
    public String plan_arrive_qty ;
    public String po_id ;
    public String  poi_id ;
    public String properties_value ;
    public String sku_id ;
    public String supplier_i_id ;
    public String ioQty;
    public String pic ;
    public String price ;

}
