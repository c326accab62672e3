/*
 * Pairs a sku id with an integer max_qty and a BigDecimal lack_qty, all unset by default.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model;

import java.math.BigDecimal;

/**
 * document: 库存不足
 */
public class SkuCapacityBean {
    public String sku_id;
    public int max_qty;
    public BigDecimal lack_qty;
}
