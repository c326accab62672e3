/*
 * Groups serial numbers under one SKU id; both fields start non-null, and sns starts as an empty
 * mutable list.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SkuSnEntity implements Serializable {
    public String sku_id = "";
    public List<String> sns = new ArrayList<>();
}
