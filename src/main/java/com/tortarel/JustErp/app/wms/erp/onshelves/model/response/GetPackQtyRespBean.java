/*
 * Stock figures for a SKU: pack, default-pack and bin totals, order lock, sales quantity with its
 * display type, and optional capacity info.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.model.response;

import java.io.Serializable;
import java.math.BigDecimal;

public class GetPackQtyRespBean implements Serializable {
    public BigDecimal totalPackCount; //剩余小包装数量
    public BigDecimal totalDefaultPackCount; //默认包装库存默认需要展示的字段,本地需要
    public BigDecimal totalBinCount;
    public BigDecimal orderLock;
    public BigDecimal SalesQty;
    public int showSalesQtyType;

    public SkuCapacityInfo skuCapacityInfo;

    /**
     * Holds the same two figures as SkuBinInfoWhIdBean.SkuCapacityInfo, using camel-case field
     * names.
     */
    public static class SkuCapacityInfo {
        public BigDecimal pickAndStagingQty;
        public int maxQty;
    }
}
