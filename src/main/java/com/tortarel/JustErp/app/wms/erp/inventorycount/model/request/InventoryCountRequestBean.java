/*
 * Request body for an inventory count: warehouse id, remark, a string-to-string serial-number map
 * and SKU id and quantity lines.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount.model.request;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class InventoryCountRequestBean {
    public int wh_id;
    public String remark;
    public Map<String,String> sku_sns;
    public List<SkuItem> skuItems;
    public static class SkuItem {
        public String sku_id;
        public BigDecimal qty;
    }
}
