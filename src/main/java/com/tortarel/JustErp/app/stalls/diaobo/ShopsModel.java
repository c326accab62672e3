/*
 * Holds the warehouse lists a transfer can send from (out_shops) or receive into (in_shops).
 */
package com.tortarel.JustErp.app.stalls.diaobo;

import java.util.ArrayList;

public class ShopsModel {
    public ArrayList<WareHouseModel> out_shops;
    public ArrayList<WareHouseModel> in_shops;
}
