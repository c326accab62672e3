/*
 * Serializable request for a free pick, holding a bin, a sku and a quantity plus optional batch,
 * pack, date, supplier, SkuSn and limit details. Only Qty has a non-null default, which is zero.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model.request;

import java.io.Serializable;
import java.math.BigDecimal;

public class FreePickBean implements Serializable {
    public String Bin;
    public String SkuId;
    public BigDecimal Qty = BigDecimal.ZERO;
    public String BatchId;
    public String PackId;
    public String ExpirationDate;
    public String ProducedDate;
    public int SupplierId;
    public String SkuSn;
    public boolean IsLimitPickProduceBatch;
}
