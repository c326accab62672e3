/*
 * Plain data holder for one bin's maximum and minimum quantity.
 */
package com.tortarel.JustErp.app.wms.erp.kurong.model;

public class SkuCapacity {
    public String bin;
    public int maxQty;
    public int minQty;
}
