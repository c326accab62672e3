/*
 * Overall quantity limits plus a per-bin breakdown in skuBins.
 */
package com.tortarel.JustErp.app.wms.erp.kurong.model;

import java.util.ArrayList;

public class SkuCapacityResult {
    public int maxQty;
    public int minQty;

    public ArrayList<SkuCapacity> skuBins;
}
