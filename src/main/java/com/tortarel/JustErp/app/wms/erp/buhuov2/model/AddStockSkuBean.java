/*
 * Serializable SKU row for adding stock, carrying quantities, bin names, capacity limits and
 * optional production-batch data. cloneSku builds a per-batch row: it copies the SKU-level fields,
 * then overwrites quantities, capacities and bin names with one ProduceBatchItem's values.
 * getProdeceBatchInfo turns the batch fields into a short label. getPackBinList splits the
 * comma-separated in-box bin names into a list.
 */
package com.tortarel.JustErp.app.wms.erp.buhuov2.model;

import com.tortarel.JustErp.common.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddStockSkuBean implements Serializable {
    public String skuId;
    public String propertiesValue;
    public String pic;
    public String iId;

    /**
     * Neither flag is copied by cloneSku, so each clone starts unselected and collapsed.
     */
    public boolean selected = false;
    public boolean expand = false;

    /**
     * 上架库位名称
     */
    public String bin;

    /**
     * 推荐加货数量
     */
    public int planQty;

    public int orderQty;

    /**
     * 待加数量
     */
    public int preAddQty;

    /**
     * 在途数量
     */
    public int waitQty;

    public int orderCoverQty;
    /**
     * 库存上限
     */
    public int storageMaxCapacity;
    /**
     * 库存下限
     */
    public int storageMinCapacity;

    public String name;

    /**
     * 上架库位名称
     */
    public String binList;

    /**
     * 上架库位数量
     */
    public int binQty;

    /**
     * 箱内库位名称
     */
    public String packBinList;
    /**
     * 箱内数量
     */
    public int packBinQty;

    /**
     * 占用数量
     */
    public int freezeQty;

    /**
     * 库存波次数量
     */
    public int stockWaveQty;

    /**
     * 可用空间（库位）
     */
    public int availableCapacity;

    public int addTempBinQty;

    public String overflowBin;

    public int overflowBinQty;
    /**
     缺货数量
     */
    public int stockoutQty;

    public String category;
    public String brand;
    public int availableDuration;
    public int standardPackQty;
    public String status;

    public String batchId;
    public String producedDate;
    /**
     * Nullable; getProdeceBatchInfo shows a null bound as a blank side.
     */
    public Integer lifecycleMin;
    public Integer lifecycleMax;
    public String producedDateMin;
    public String producedDateMax;
    /**
     * Not copied by cloneSku, so clones hold null here.
     */
    public List<ProduceBatchItem> produceBatchs;


    /**
     * pbItem must be non-null. Order matters here. The first block assigns orderQty, planQty,
     * binQty, packBinQty, stockoutQty, the capacities and the bin names from this SKU. The batch
     * block below then overrides them, so moving it earlier would let SKU values win over batch
     * values. batchId, producedDate and the lifecycle and date bounds come only from the batch.
     */
    public AddStockSkuBean cloneSku(ProduceBatchItem pbItem){
        AddStockSkuBean skuBean = new AddStockSkuBean();

        skuBean.category = category;
        skuBean.brand = brand;
        skuBean.iId = iId;
        skuBean.pic = pic;
        skuBean.name = name;
        skuBean.status = status;
        skuBean.packBin = packBin;
        skuBean.packBinQty = packBinQty;
        skuBean.bin = bin;
        skuBean.binQty = binQty;
        skuBean.binList = binList;
        skuBean.packBinList = packBinList;
        skuBean.addTempBinQty = addTempBinQty;
        skuBean.overflowBin = overflowBin;
        skuBean.overflowBinQty = overflowBinQty;
        skuBean.standardPackQty = standardPackQty;
        skuBean.availableCapacity = availableCapacity;
        skuBean.availableDuration = availableDuration;
        skuBean.freezeQty = freezeQty;

        skuBean.preAddQty = preAddQty;
        skuBean.orderQty = orderQty;
        skuBean.planQty = planQty;
        skuBean.orderCoverQty = orderCoverQty;
        skuBean.propertiesValue = propertiesValue;
        skuBean.skuId = skuId;
        skuBean.waitQty = waitQty;
        skuBean.stockWaveQty = stockWaveQty;


        skuBean.stockoutQty = stockoutQty;
        skuBean.storageMaxCapacity = storageMaxCapacity;
        skuBean.storageMinCapacity = storageMinCapacity;

        // 按生产批次覆盖
        skuBean.batchId = pbItem.batchId;
        skuBean.producedDate = pbItem.producedDate;
        skuBean.lifecycleMin = pbItem.lifecycleMin;
        skuBean.lifecycleMax = pbItem.lifecycleMax;
        skuBean.producedDateMin = pbItem.producedDateMin;
        skuBean.producedDateMax = pbItem.producedDateMax;
        skuBean.orderQty = pbItem.orderSkuQty;
        skuBean.packBinQty = pbItem.binPackSkuQty;
        skuBean.binQty = pbItem.shelvesBinQty;
        skuBean.planQty = pbItem.addQty;
        skuBean.stockoutQty = pbItem.stockOutQty;
        // The target fields are primitive int, so a null Integer is mapped to 0 here; unboxing it
        // directly would throw NullPointerException.
        skuBean.storageMaxCapacity = pbItem.binMaxCapacity == null ? 0 : pbItem.binMaxCapacity;
        skuBean.storageMinCapacity = pbItem.binMinCapacity == null ? 0 : pbItem.binMinCapacity;
        skuBean.bin = pbItem.shelvesBinName;
        skuBean.binList = pbItem.shelvesBinNames;
        skuBean.packBin = pbItem.binPackName;
        skuBean.packBinList = pbItem.binPackNames;
        return skuBean;
    }

    /*生产批次*/
    public class ProduceBatchItem implements Serializable {
        /**
         * cloneSku maps these under different names: addQty becomes planQty, orderSkuQty becomes
         * orderQty, binPackSkuQty becomes packBinQty, shelvesBinQty becomes binQty, and
         * stockOutQty becomes stockoutQty.
         */
        public int addQty;
        public String batchId;
        public Integer binMaxCapacity;
        public Integer binMinCapacity;
        public String binPackName;
        public String binPackNames;
        public int binPackSkuQty;
        public String binPackSort;
        public Integer lifecycleMax;
        public Integer lifecycleMin;
        public int orderSkuQty;
        public String produceBatchKey;
        public String producedDate;
        public String producedDateMax;
        public String producedDateMin;
        public boolean recommandShelvesBin;
        public String shelvesBinName;
        public String shelvesBinNames;
        public int shelvesBinQty;
        public String shelvesBinSort;
        public int stockOutQty;
    }

    /**
     * Returns the first label that applies. It gives "batchId/date" when both batch number and
     * produced date are set. Otherwise it gives "min/max" from the produced-date bounds, then a
     * lifecycle percentage range, and finally an empty string. Dates pass through
     * StringUtil.getBatchDate.
     */
    public String getProdeceBatchInfo(){
        if(StringUtil.isNotEmpty(batchId) && StringUtil.isNotEmpty(producedDate)){
            return batchId + "/" + StringUtil.getBatchDate(producedDate);
        }else if(StringUtil.isNotEmpty(producedDateMin) || StringUtil.isNotEmpty(producedDateMax)){
            return StringUtil.getBatchDate(producedDateMin) +
                    "/" + StringUtil.getBatchDate(producedDateMax);
        }else if(StringUtil.isNotEmpty(lifecycleMin) ||StringUtil.isNotEmpty(lifecycleMax)){
            // When this branch runs, a missing bound leaves its side blank: lifecycleMin 30 with
            // lifecycleMax null gives "30%-", and both set to 30 and 90 give "30%-90%".
            return (lifecycleMin == null ? "" : lifecycleMin + "%") + "-"
                    + (lifecycleMax == null ? "" : lifecycleMax + "%");
        }else {
            return "";
        }
    }

    /**
     * 箱内库位名称
     */
    public String packBin;

    /**
     * Builds a new list on every call, so callers may modify the result freely.
     */
    public List<String> getPackBinList() {
        List<String> binList = new ArrayList<>();

        if (StringUtil.isEmpty(packBinList)) {
            return binList;
        }

        // Without a comma the whole string becomes the single entry, untrimmed.
        if (!packBinList.contains(",")) {
            binList.add(packBinList);
            return binList;
        } else {
            // Empty pieces are skipped, so "A1,,B2," yields [A1, B2]. Pieces are not trimmed, so
            // "A1, B2" keeps " B2" with its leading space.
            for (String binName : packBinList.split(",")) {
                if (StringUtil.isNotEmpty(binName)) {
                    binList.add(binName);
                }
            }
            return binList;
        }
    }

}
