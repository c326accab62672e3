/*
 * Pairs a warehouse's id and name with its shop's id and name.
 */
package com.tortarel.JustErp.app.stalls.pandian;

public class WareHouseModel {
    public String shop_id;
    public String wh_id;
    public String warehouse;
    public String shop_name;
}
