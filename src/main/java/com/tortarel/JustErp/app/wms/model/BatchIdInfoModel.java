/*
 * Serializable batch details; every string defaults to empty and supplierId to 0, so no field
 * starts null.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;

public class BatchIdInfoModel implements Serializable {
    public String producedDate="";//生产日期
    public String batchId="";//生产批次
    public int supplierId=0;//供应商Id
    public String expirationDate="";//有效期
    public String skuId="";//所选到的商品Id
}
