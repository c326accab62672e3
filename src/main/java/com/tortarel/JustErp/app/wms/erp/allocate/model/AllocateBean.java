/*
 * Public-field data holder: string header fields plus a list of SkuInfo lines with BigDecimal Qty
 * and Rqty.
 */
package com.tortarel.JustErp.app.wms.erp.allocate.model;

import java.math.BigDecimal;
import java.util.List;

public class AllocateBean {
    public String creator;
    public String IoDate;
    public String Remark;
    public String IoId;
    public String status;
    public List<SkuInfo> Items;

    /**
     * Inner, not static, so each SkuInfo needs an enclosing AllocateBean instance.
     */
    public class SkuInfo {
        public String Name;
        public String PropertiesValue;
        public String Iid;
        public String SkuId;
        public BigDecimal Qty;
        public BigDecimal Rqty;
        public String Pic;
    }
}
