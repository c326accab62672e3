/*
 * Settings that steer shipping and packing: printing switches, combining, saving, batching and
 * scan options.
 */
package com.tortarel.JustErp.app.wms.model.Shippingack;

import java.math.BigDecimal;

public class IOConfig {
    /**
     * Starts as an empty string rather than null.
     */
    public String uid = "";

    public boolean autoPrintBox;
    public boolean autoPrintPackList;
    public boolean useBthPrinter;

    /**
     * Defaults to one copy; every boolean starts false and perPackMaxQty starts null until
     * assigned.
     */
    public int printQty = 1;
    public boolean isForceCombine;
    public boolean autoSave;
    public boolean batchPack;
    public boolean isIoMergePack;
    public boolean useExistPack;
    public boolean isScanBizCode;

    public boolean scanPrintCode;

    public BigDecimal perPackMaxQty;
    public boolean scanPici;
}
