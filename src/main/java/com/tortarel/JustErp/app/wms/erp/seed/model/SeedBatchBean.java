/*
 * Sowing state for one production batch of an inout item, with raw, sown and remaining counts.
 */
package com.tortarel.JustErp.app.wms.erp.seed.model;

import java.io.Serializable;

public class SeedBatchBean implements Serializable {

    public long ioiId;
    public int unSeedQty;        //剩余多少个未播种
    public String batch_id;
    public String expiration_date;
    public String produced_date;
    public int rawQty;
    public int seedQty;            //播种数量
    public boolean isLimitProducedBatch;
    public String skuId;
    public long ioId;

    /**
     * Joins a fixed leading 2, ioiId, seedQty and rawQty with dots; ioiId 15, seedQty 3 and rawQty
     * 10 give 2.15.3.10.
     */
    public String buildSkuSn() {
        return "2" + "." + ioiId + "." + seedQty + "." + rawQty;
    }
}
