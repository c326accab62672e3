/*
 * Pickup detail for one stall and supplier. Contact and id fields start as empty strings, and
 * three PickupItem lists hold the pending, point and question entries. The counters derive their
 * totals from those lists on each call.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model;

import java.util.ArrayList;

public class PickupDetail {
    public String stallId = "";
    public String supplierId = "";
    public String stallName = "";
    public String supplierCoId = "";
    public String purchaseCoId="";
    public String purchaseCoName="";
    public String phone = "";
    public String address = "";
    public ArrayList<PickupItem> pendingSkuList;
    public ArrayList<PickupItem> skuPointList;
    public ArrayList<PickupItem> questionSkuList;

    public boolean hasPrinter=false;

    public int getPendingSnCount() {
        int result = 0;
        // A null or empty list gives 0. Otherwise the skuSnList sizes of the items are summed, so
        // items with 2 and 3 entries give 5.
        if (pendingSkuList != null && !pendingSkuList.isEmpty()) {
            for (PickupItem item : pendingSkuList) {
                result += item.getSnCount();
            }
        }
        return result;
    }

    public int getPendingSkuCount() {
        int result = 0;
        // Sums getSkuCount over skuPointList. Because getSkuCount returns the skuSnList size, each
        // item counts by its sn entries.
        if (skuPointList != null && !skuPointList.isEmpty()) {
            for (PickupItem item : skuPointList) {
                result += item.getSkuCount();
            }
        }
        return result;
    }
}
