/*
 * Warehouse entry deserialized from the enabled-warehouses request: name, type and numeric id.
 */
package com.tortarel.JustErp.app.mobile.page.stock.model;

import java.io.Serializable;

public class WarehouseInfo implements Serializable {
    public String Name;
    public String WhType;
    public int WhId;
}
