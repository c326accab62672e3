/*
 * One printed entry: a supplier name, an indexNo, and the sku's skuId and skuSn.
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean.response;

import java.io.Serializable;

public class P2DPurchasePrintListRespBean implements Serializable {
    public String supplierName;
    public int indexNo;
    public String skuId;
    public String skuSn;
}
