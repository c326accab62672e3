/*
 * Inventory view of one SKU. Its bins are grouped per warehouse id in SkuBinItem, and each group
 * holds SkuItem rows for stock plus one empty-bin SkuItem. SkuCapacityInfo carries the capacity
 * figures, and the top-level fields hold default bin, pack counts and sales quantity.
 * OfflineBinListBean reuses SkuBinItem lists.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.model;

import java.math.BigDecimal;
import java.util.List;

public class SkuBinInfoWhIdBean {
    public List<SkuBinItem> sku_bin_items;
    public SkuCapacityInfo sku_capacity_info;

    public String sku_id;
    public String bin;//默认的库位
    public String properties_value;
    public String skusn_position;
    public String other_bin;
    public BigDecimal binQty;
    public BigDecimal packQty;
    public int standardQty; //标准装箱数
    public String order_lock;
    public BigDecimal TotalBinCount;//库存数
    public BigDecimal TotalPackCount;//库存数
    public int showSalesQtyType;
    public BigDecimal SalesQty;

    public BigDecimal fromPackQty;

    //单品在各个仓下库位库存数
    public static class SkuBinItem {
        public int WhId;//仓id
        public List<SkuItem> SkuBinItemsWhId; //仓库下面的库存、预计存货
        public SkuItem SkuEmptyBinWhId; //空库位
    }

    /**
     * One bin row: stock, frozen and expected outbound quantities are BigDecimal, while the
     * capacity limits and the suggested addition are ints.
     */
    public static class SkuItem {
        public int supplierId; //供应商
        public String supplierName;
        public String created;  //生产日期
        public String binType;
        public String bin; //库位码
        public BigDecimal qty; //数量
        public BigDecimal freezeQty; //冻结数
        public BigDecimal stockOutQty; //预计发货单的数量
        public String batchId; //批次号

        public int availableCapacityQty; //可用库存
        public int minCapacityQty; //最小安全库存
        public int maxCapacityQty; //最大安全库存
        public int addQty; //系统建议的存货数量
        /**
         * Starts true, so a new row is visible unless code sets it false.
         */
        public boolean localVisible = true;//默认给true
        public boolean isEmptyBin;

    }

    //单品的理论最大库存数和当前库存数
    public static class SkuCapacityInfo {
        public BigDecimal pick_and_Staging_qty;
        public int max_qty;
    }
}
