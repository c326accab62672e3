/*
 * Per-SKU line for a bin with BigDecimal quantities and batch fields. Batch dates default to empty
 * strings and both lists start empty.
 */
package com.tortarel.JustErp.app.wms.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BinSkuItem {

    public boolean isInventory=false;//是否是盘点是
    public String pic;
    public String iId;
    public String propertiesValue;
    public BigDecimal qty;
    public String sku_id;

    public String name;
    public boolean isLocalNewSku;
    public String pb_id;
    public String pb_supplier;
    public String pb_supplier_name;
    public String pb_date = "";
    public String pb_expiration_date = "";

    /**
     * Holds nested BinSkuItem entries of the same type, one per batch of this SKU.
     */
    public List<BinSkuItem> batchInfoList = new ArrayList<>();

    public BigDecimal pre_reduce_stock;
    public BigDecimal freeze_qty;
    public BigDecimal binQty;
    public BigDecimal localInputQty;

    public List<String> skusns = new ArrayList<>();

}
