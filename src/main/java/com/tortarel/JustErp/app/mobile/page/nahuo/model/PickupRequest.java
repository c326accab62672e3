/*
 * Body of a pickup submission. It names a stall and supplier and an operationType, and carries the
 * scanned skuSn list, SKU-level quantities, question details and pictures.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model;

import java.math.BigDecimal;
import java.util.List;

public class PickupRequest {
    public String stallId;
    public String supplierId;
    public String supplierCoId;
    public int operationType;
    public List<String> skuSnList;
    public List<SkuQty> skuPointList;
    public String questionType;
    public String questionDesc;
    public List<String> pics;
    public String remark;
    /**
     * amount is a string, unlike the BigDecimal price in SkuQty.
     */
    public String amount;

    /**
     * A SKU counted by quantity at one unit price. PickupPreviewNode multiplies price by qty to
     * get its total.
     */
    public static class SkuQty {

        public String skuId;
        public BigDecimal price;
        public int qty;

        public SkuQty(String skuId, BigDecimal price, int qty) {
            this.skuId = skuId;
            this.price = price;
            this.qty = qty;
        }
    }

}
