/*
 * Quantity and bin of a skipped sowing item, both held as strings.
 */
package com.tortarel.JustErp.app.wms.erp.seed.model;

/**
 * 跳过播种商品信息
 */

public class SkipStockInfoModel {
    public String qty;
    public String bin;
}
