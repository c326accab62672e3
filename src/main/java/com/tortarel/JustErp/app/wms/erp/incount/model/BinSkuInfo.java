package com.tortarel.JustErp.app.wms.erp.incount.model;

import java.math.BigDecimal;

/**
 * Every field has a non-null default: "" or zero. Code reading an unfilled instance does not meet
 * null.
 */
public class BinSkuInfo {
    public String pack_id = "";//商品扫描码
    public String sku_id = "";//商品编码
    public BigDecimal qty = BigDecimal.ZERO;//库存数
    public String name = "";//商品名称
    public String pb_id = "";//批次号
    public String pb_date = "";//生产日期
    public String expiration_date= "";//过期日期
    public int pb_supplier = 0;//批次供应商
    public String pb_supplier_name="";//批次供应商名称
    public BigDecimal pre_reduce_stock = BigDecimal.ZERO;//预占数
    public BigDecimal freeze_qty = BigDecimal.ZERO;//冻结数
}
