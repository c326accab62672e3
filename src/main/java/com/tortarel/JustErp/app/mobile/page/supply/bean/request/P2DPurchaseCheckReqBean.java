/*
 * Request body with a time range, a reloadData flag that defaults to true, supplier ids and
 * per-sku quantities, each SkuQty pairing a skuId and qty with a supplierId.
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean.request;

import java.io.Serializable;
import java.util.List;

/**
 * P2D-初始化查询全部订单
 */
public class P2DPurchaseCheckReqBean implements Serializable {
    public String startTime;
    public String endTime;
    public boolean reloadData = true;

    public List<Integer> supplierIds;
    public List<SkuQty> skuQty;

    public static class SkuQty implements Serializable {
        public String skuId;
        public int qty;
        public int supplierId;
    }
}
