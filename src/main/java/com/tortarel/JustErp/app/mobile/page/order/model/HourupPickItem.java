/*
 * Pick line for one SKU, with optional bin entries whose pickQty values are summed against the
 * requested qty.
 */
package com.tortarel.JustErp.app.mobile.page.order.model;

import com.tortarel.JustErp.common.util.StringUtil;

import java.util.List;

public class HourupPickItem {

          public String ioiId;
          public String skuId;
          public String skuCode;
          public String skuName;
          public String combineSkuId;
          //此处为推荐拣货库位+批次码+生产日期+过期日期, 同一sku, 库位码, 批次码, 生产日期, 过期日期都一致，只显示总的进行拣货数量
          public int qty;
          public String url;
          //        此处为库位列表, 如果商品无批次码, 但是存在多个库位, 则需要进行分仓拣货
          public List<BinQtysEntity> binQtys;
          public boolean isLimitProducedBatch;
          public String batchId;
          public String producedDate;
          public String expirationDate;
          public String properties;

    /**
     * Not set or read by any code in this class.
     */
    public int localWaitPick;//本地用的


    /**
     * Quantity still to pick: qty when there are no bin entries, otherwise qty minus the summed
     * pickQty, never below 0. E.g. qty 10 with picks 3 and 4 gives 3; picks 6 and 7 give 0.
     */
    public int getLackQty() {
        if(binQtys == null || binQtys.isEmpty())
            return qty;

        int sum = 0;

        for (BinQtysEntity binQtysEntity : binQtys) {
            sum += binQtysEntity.pickQty;
        }

        return Math.max(qty - sum, 0);
    }

    public static class BinQtysEntity {
        public String bin;
        public String batchId;
        public int pickAbleQty;
        public int qty;
        public int pickQty;
        public String producedDate;
        public String expirationDate;

        /**
         * Joins bin, batch, produced date and expiration date with "/"; a null part shows as
         * "null". Uses the same four fields as equals.
         */
        public String getTag() {
            return bin + "/" + batchId + "/" + producedDate + "/" + expirationDate;
        }

        public String getProducedDate() {
            return StringUtil.getBatchDate(producedDate);
        }

        public String getExpirationDate() {
            return StringUtil.getBatchDate(expirationDate);
        }

        /**
         * Static two-argument helper, not an override of Object.equals; compares the four key
         * fields case-insensitively through StringUtil and ignores all quantities.
         */
        public static boolean equals(BinQtysEntity locationSkuStock1, BinQtysEntity locationSkuStock2) {
            return StringUtil.equalsIgnoreCase(locationSkuStock1.bin, locationSkuStock2.bin) &&
                    StringUtil.equalsIgnoreCase(locationSkuStock1.batchId, locationSkuStock2.batchId) &&
                    StringUtil.equalsIgnoreCase(locationSkuStock1.producedDate, locationSkuStock2.producedDate) &&
                    StringUtil.equalsIgnoreCase(locationSkuStock1.expirationDate, locationSkuStock2.expirationDate)
                    ;
        }
    }
}
