package com.tortarel.JustErp.app.wms.delivery.model;

/**
 * Reply of packageEntries.aspx CheckWaveId: the wave id the scanned wave or waybill number
 * resolves to (0 when none is found) and whether that wave is a cross-border one.
 */
public class PackageCheckWaveIdResultModel {
    private long Data;
    private boolean CrossBorder;

    public long getData() {
        return Data;
    }

    public void setData(long data) {
        Data = data;
    }

    public boolean isCrossBorder() {
        return CrossBorder;
    }

    public void setCrossBorder(boolean crossBorder) {
        CrossBorder = crossBorder;
    }
}
