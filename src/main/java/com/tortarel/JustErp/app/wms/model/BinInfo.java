/*
 * One bin id with its total quantity and the SKU items in it; items starts as an empty list.
 */
package com.tortarel.JustErp.app.wms.model;

import java.util.ArrayList;
import java.util.List;

public class BinInfo {
    public String bin_id;
    public int bin_total_qty;
    public List<BinSkuItem> items = new ArrayList<>();
}
