/*
 * One warehouse's search criteria: the warehouse id with a minimum and a maximum quantity, all
 * kept as strings.
 */
package com.tortarel.JustErp.app.mobile.page.stock.model;

import java.io.Serializable;

public class StockSearchWarehouseBean implements Serializable {
    public StockSearchWarehouseBean(String whId, String minQty, String maxQty) {
        this.whId = whId;
        this.minQty = minQty;
        this.maxQty = maxQty;
    }

    public String whId;
    public String minQty;
    public String maxQty;
}
