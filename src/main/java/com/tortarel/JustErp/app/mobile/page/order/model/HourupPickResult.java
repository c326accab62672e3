/*
 * Response wrapper holding the pick data of each document.
 */
package com.tortarel.JustErp.app.mobile.page.order.model;

import java.util.ArrayList;

public class HourupPickResult {
    public ArrayList<HourupPickIOItem> o2oInoutsPickInfo;
}
