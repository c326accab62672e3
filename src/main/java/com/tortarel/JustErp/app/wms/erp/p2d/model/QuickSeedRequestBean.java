/*
 * Carries one quick-seed request as public fields: wave id, sorting wall number, scanned unique
 * code and quantity.
 */
package com.tortarel.JustErp.app.wms.erp.p2d.model;

import java.io.Serializable;

public class QuickSeedRequestBean implements Serializable {

    public String waveId;
    public String sortingWallNo;
    public String skuSn;
    public int qty;

}
