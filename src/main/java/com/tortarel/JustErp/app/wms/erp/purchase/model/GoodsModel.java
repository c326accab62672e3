/*
 * Data holder for one goods line. Every field is a String that starts out empty, and quantities
 * are kept as text and shown as they are.
 */
package com.tortarel.JustErp.app.wms.erp.purchase.model;

public class GoodsModel {
    public String sku_id = "";//sku
    public String name = "";//商品名称
    public String qty = "";//数量
    public String properties_value = "";
    public String price = "";
    public String num_sku_id = "";
    public String sku_code = "";
    public String pic = "";
    public String po_id = "";
    public String i_id = "";
    public String io_qty = "";//本单入库
    public String ioQty = "";//本单入库
}
