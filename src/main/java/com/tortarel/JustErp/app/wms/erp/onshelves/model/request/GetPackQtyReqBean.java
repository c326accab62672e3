/*
 * Request for a SKU's pack and bin counts within a warehouse type, with optional capacity info and
 * a list of extra inventory fields.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.model.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetPackQtyReqBean implements Serializable {
    public String skuId;
    public String fromWarehouseType;
    public boolean isTotalPackCount;
    public boolean isTotalBinCount;
    public boolean isSkuCapacityInfo;
    public List<String> inventoryFlds;

    public GetPackQtyReqBean() {
    }

    /**
     * One flag drives both totals: isTotalBinPackCount sets isTotalPackCount and isTotalBinCount
     * alike, so this constructor cannot ask for only one of them.
     */
    public GetPackQtyReqBean(String fromWarehouseType, String skuId, boolean isTotalBinPackCount, boolean isSkuCapacityInfo) {
        this.fromWarehouseType = fromWarehouseType;
        this.skuId = skuId;
        this.isTotalPackCount = isTotalBinPackCount;
        this.isTotalBinCount = isTotalBinPackCount;
        this.isSkuCapacityInfo = isSkuCapacityInfo;
        // This constructor always asks for the order_lock field, while the no-argument constructor
        // leaves inventoryFlds null.
        inventoryFlds = new ArrayList<>();
        inventoryFlds.add("order_lock");
    }
}
