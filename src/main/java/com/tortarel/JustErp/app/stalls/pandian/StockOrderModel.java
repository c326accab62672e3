/*
 * Holds one stock order's fields as strings: its ids, status, creation time, type, both warehouses
 * involved and the people's names.
 */
package com.tortarel.JustErp.app.stalls.pandian;

public class StockOrderModel {
    public String o_id;
    public String io_id;
    public String status;
    public String created;
    public String type;
    public String warehouse;
    public String link_co_id;
    public String link_warehouse;
    public String wh_id;
    public String link_wh_id;
    public String creator_name;
    public String receiver_name_en;
}
