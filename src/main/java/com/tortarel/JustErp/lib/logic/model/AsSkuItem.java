/*
 * Per-SKU entry for marking stock as missing, holding scan state, quantity, display data and the
 * ids of related SKUs.
 */
package com.tortarel.JustErp.lib.logic.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 标记缺货
 */
public class AsSkuItem {

    public boolean isScan;

    public String sku_code = "";
    public String sku_id;

    public int as_qty;

    public String name;
    public String pic;
    public String properties_value;// 规格
    public List<String> other_sku_ids = new ArrayList<>();// 相关SKU信息
}
