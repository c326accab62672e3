/*
 * Holds one SKU line in a grid, with an id, name, properties, and an int grid number.
 */
package com.tortarel.JustErp.app.wms.model;

import java.math.BigDecimal;

//    “sku_id":"商品编码",
//    "sku_name":"商品名",
//    "grid":"格子编号",
//    "count":"商品数量",
//    "properties":"属性"
public class ScatteredSkuModel {

    public String sku_id;
    public String sku_name;
    public int grid;
    /**
     * The count is a BigDecimal, so fractional quantities are kept exactly.
     */
    public BigDecimal count;
    public String properties;
}
