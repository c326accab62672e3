/*
 * Request body with a time range, a printSort key, supplier ids and per-sku quantities, each
 * SkuQty linking a skuId and qty to a supplierId.
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean.request;

import java.io.Serializable;
import java.util.List;

public class P2DPurchasePrintReqBean implements Serializable {
    public String startTime;
    public String endTime;
    public String printSort;
    public List<SkuQty> skuQty;
    public List<Integer> supplierIds;

    public static class SkuQty implements Serializable {
        public String skuId;
        public int qty;
        public int supplierId;
    }
}
