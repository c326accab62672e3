/*
 * Request fields for a purchase stock-in; strings default to empty and numbers to zero, except
 * InType, which starts null.
 */
package com.tortarel.JustErp.app.wms.erp.incount.model;

public class PurchaseInReqBean {
    public String PoId = "";
    public String InType;
    public String BioId = "";//装箱单id
    public boolean IsBulkPack = false;//是否装箱单整体入库
    public int SupplierId = 0;//供应商id
    public String SkuSns = "";//商品唯一码List
    public String Items = "";//商品List
    public int PackQty = 0;
}
