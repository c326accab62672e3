/*
 * Submission of a quality-check result: document id, result, inspector and remark, plus per-SKU
 * total, good and defective quantities with their unique codes.
 */
package com.tortarel.JustErp.app.wms.erp.incount.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class QcInoutSubmitBean implements Serializable {
    public String ioId;
    public String qcResult;
    public String qcUId;
    public String qcUName;
    public String remark;

    public List<QcSkuBean> items;

    public static class QcSkuBean implements Serializable {
        public String skuId;
        public BigDecimal qty;
        public BigDecimal qualityQty;
        public BigDecimal defectiveQty;
        public List<String> skuSns;
    }

}
