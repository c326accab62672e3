/*
 * A SKU line with its supplier, cost price and a list of scanned skusn strings. The list is kept
 * free of duplicates, with the newest entry first.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model;

import java.util.ArrayList;

public class NhSkuInfo {

    public String iId;
    public String name;
    public String skuId;
    public String pic;
    public String propertiesValue;
    public String srcScan;
    public float costPrice;
    public ArrayList<String> skusns = new ArrayList<>();
    public int qty;

    public int supplierId;
    public String supplierName;

    public boolean showSupplier = false;


    public void addSkuSns(String skuSn) {
        // contains scans the list linearly, so a repeated skuSn is ignored. A new one goes to
        // index 0.
        if (!skusns.contains(skuSn)) {
            skusns.add(0, skuSn);
        }
    }

    public void addSkuSnsAll(ArrayList<String> skusnlist) {
        // Each new entry is prepended in turn, so adding [a, b] to an empty list gives [b, a].
        for (String sn : skusnlist) {
            if (!skusns.contains(sn)) {
                skusns.add(0, sn);
            }
        }
    }
}
