/*
 * Warehouse entry with display name, numeric id, list index and type.
 */
package com.tortarel.JustErp.lib.logic.model;

public class WarehouseInfo {
    public String Name = "";
    public int Wh_id;
    public int Index = 0;
    public String Wh_type;
}
