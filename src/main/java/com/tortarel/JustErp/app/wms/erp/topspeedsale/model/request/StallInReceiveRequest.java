/*
 * Builds a stall receive request: a SKU code, an immediate-match flag, and skuId/qty pairs. skuSn
 * starts empty and the flag starts false.
 */
package com.tortarel.JustErp.app.wms.erp.topspeedsale.model.request;

import java.util.ArrayList;
import java.util.List;

public class StallInReceiveRequest {

    public String skuSn = "";
    public boolean immediateMatch = false;

    public List<SkuQty> skuPointList = new ArrayList<>();



    public static class SkuQty {
        public String skuId;
        public int qty;

        public SkuQty(String skuId, int qty) {
            this.skuId = skuId;
            this.qty = qty;
        }
    }
}
