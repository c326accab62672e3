/*
 * Backend reply after sowing one SKU, with the target bin, remaining count and whether the current
 * area or whole wave is done.
 */
package com.tortarel.JustErp.app.wms.erp.seed.model;

import java.io.Serializable;

public class BackendSeedSkuResBean implements Serializable {

    public boolean isCurrentAreaSeedFinish;
    public boolean isAllSeedFinish;
    public String coId;
    public int binId;
    public int currUnSeedQty;
    public boolean IsLastSeedArea; //是否为动态分区的最后播种分区
}
