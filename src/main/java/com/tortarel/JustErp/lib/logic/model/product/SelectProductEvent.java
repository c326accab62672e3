/*
 * Carries a product selection event: a single SKU id and item, lists of ids and items, and an isZu
 * flag.
 */
package com.tortarel.JustErp.lib.logic.model.product;

import java.util.List;

public class SelectProductEvent {

    public String skuId;
    public List<String> skuIds;
    public SkuListResponsedBean skuItem;
    public List<com.tortarel.JustErp.lib.logic.model.product.SkuListResponsedBean> skuItems;
    public boolean isZu;

}
