/*
 * Response with the wave's order count and, per bin and SKU, the total and already sown quantities
 * as whole numbers.
 */
package com.tortarel.JustErp.app.wms.erp.seed.model;

import java.util.List;

public class GetAlreadySeedDataResBean {

    public int orderCount;
    public List<SkuSeedCabinetInfoBean> skuSeedCabinetInfos;

    public static class SkuSeedCabinetInfoBean {

        public int binId;
        public String skuId;
        public int totalQty;
        public int seededQty;
        public int status;
        public String ioId;
    }
}
