/*
 * Response listing bin-level SKU entries still to sow; unlike the already-sown response it uses
 * BigDecimal quantities and also carries product name, properties and the seed SKU code.
 */
package com.tortarel.JustErp.app.wms.erp.seed.model;

import java.math.BigDecimal;
import java.util.List;

public class GetNotSeedDataResBean {

    public List<SkuSeedCabinetInfoBean> skuSeedCabinetInfos;

    public static class SkuSeedCabinetInfoBean {
        public int binId;
        public String skuId;
        public String coId;
        public BigDecimal totalQty;
        public BigDecimal seededQty;
        public int status;
        public String ioId;
        public String iId;
        public String name;
        public String propertiesValue;
        public String seedSkuSn;
    }
}
