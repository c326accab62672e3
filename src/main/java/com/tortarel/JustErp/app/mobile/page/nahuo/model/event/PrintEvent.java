/*
 * Print event built in one of two shapes: by a skuSns list, marked SN, or by stall and supplier
 * ids, marked SKU.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model.event;

import java.util.List;

public class PrintEvent {

    public static final int SN = 0;
    public static final int SKU = 1;

    public int from = SN;
    public List<String> skuSns;

    public String stallId;
    public String supplierCoId;
    public String supplierId;

    /**
     * skuSns stays null with this constructor, so from is the field that tells which shape was
     * built.
     */
    public PrintEvent(String stallId, String supplierCoId, String supplierId) {
        from = SKU;
        this.stallId = stallId;
        this.supplierCoId = supplierCoId;
        this.supplierId = supplierId;
    }

    /**
     * stallId, supplierCoId and supplierId all stay null here.
     */
    public PrintEvent(List<String> skuSns) {
        from = SN;
        this.skuSns = skuSns;
    }
}
