/*
 * Request fields for asking the backend how many of one SKU in a wave remain to sow.
 */
package com.tortarel.JustErp.app.wms.erp.seed.model;

import java.io.Serializable;

public class BackendLoadSkuSeedQtyReqBean implements Serializable {
    public int WaveId;
    public String SkuId;//商品ID
    public String SkuSn;//商品唯一编码
    public boolean isSingle;//｜true：单品   false：混品
}
