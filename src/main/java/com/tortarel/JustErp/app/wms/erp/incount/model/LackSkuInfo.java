/*
 * One discrepancy SKU with its quantity, display colour, shortage order counts and target
 * quantity.
 */
package com.tortarel.JustErp.app.wms.erp.incount.model;

import java.math.BigDecimal;

//差异件
public class LackSkuInfo {
    public String skuId;
    public BigDecimal qty;
    public String color;
    public int lackOrder;//缺货单数
    public int multiLackOrder;//多件同款缺货单数
    public BigDecimal target;//目标份数
}
