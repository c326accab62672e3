/*
 * Serializable request carrying lists of SKU ids, bin names and pack item ids, each starting
 * empty, not null.
 */
package com.tortarel.JustErp.app.wms.erp.search.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StockDeleteReqBean implements Serializable {
    public List<String> skuIds = new ArrayList<>();
    public List<String> binNames= new ArrayList<>();
    public List<String> packItemIds= new ArrayList<>();
}
