/*
 * Holds a batchId, a skuId and a beginIdx to endIdx range. build returns a field-for-field copy,
 * so edits to this bean after build leave the copy unchanged.
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean.request;

import java.io.Serializable;

public class P2DPurchasePrintListReqBean implements Serializable {
    public int beginIdx;
    public int endIdx;
    public String batchId;
    public String skuId;

    public P2DPurchasePrintListReqBean build() {
        P2DPurchasePrintListReqBean result = new P2DPurchasePrintListReqBean();
        result.batchId = batchId;
        result.beginIdx = beginIdx;
        result.endIdx = endIdx;
        result.skuId = skuId;
        return result;
    }
}
