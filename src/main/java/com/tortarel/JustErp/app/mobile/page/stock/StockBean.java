/*
 * Plain stock row, not Serializable, whose fields are all strings, quantities included, so numeric
 * use needs parsing.
 */
package com.tortarel.JustErp.app.mobile.page.stock;

public class StockBean {

    public String SkuId;

    public String Qty;

    public String Pv;
    public String sku_iid;
    public String sku_name;
    public String PurchaseQty;
    public String sku_pic;
    public String Orderable;
    public String OrderLock;
    public String MinQty;

}
