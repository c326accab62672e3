/*
 * Timestamped pair of counts, single-order and multi-order SKU; the constructor takes ts first,
 * unlike the field order.
 */
package com.tortarel.JustErp.app.wms.erp.incount.model;

/**
 * 差异件数量
 */
public class LackNumModel {
    public int outSingleOrderCount;
    public int outMultiplyOrderSkuCount;
    public long ts;

    public LackNumModel(long ts, int outSingleOrderCount, int outMultiplyOrderSkuCount) {
        this.ts = ts;
        this.outSingleOrderCount = outSingleOrderCount;
        this.outMultiplyOrderSkuCount = outMultiplyOrderSkuCount;
    }

}
