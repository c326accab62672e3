/*
 * Quantity for a SKU in a wave, held as BigDecimal so fractional quantities are kept.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model.response;

import java.math.BigDecimal;

public class GetBatchUnPackResp {

    public String skuId;
    public long waveId;
    public String skuName;
    public BigDecimal pickedNoPackedQty; //已拣货未装箱数量
}
