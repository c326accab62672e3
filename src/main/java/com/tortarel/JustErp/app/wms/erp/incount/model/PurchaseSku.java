/*
 * One purchase-order SKU row with every value held as text, quantities and price included; io_qty
 * and ioQty are separate fields.
 */
package com.tortarel.JustErp.app.wms.erp.incount.model;

public class PurchaseSku {
    public String sku_id = "";
    public String name = "";
    public String qty = "";
    public String properties_value = "";
    public String price = "";
    public String num_sku_id = "";//商品编码面单序号
    public String sku_code = "";//商品唯一码
    public String pic = "";//商品图片
    public String po_id = "";
    public String i_id = "";
    public String io_qty = "";

    public String ioQty = "";//已入数
    public boolean isSelected = false;
}
