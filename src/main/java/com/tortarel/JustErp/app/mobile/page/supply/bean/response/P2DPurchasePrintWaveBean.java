/*
 * One batch row in P2DPurchaseDialog, which toggles localIsSelect and bounds the print range by
 * totalCount.
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean.response;

import java.io.Serializable;

public class P2DPurchasePrintWaveBean implements Serializable {
    public String batchId;
    public String printName;
    public String created;
    public int totalCount;

    public boolean localIsSelect;
}
