/*
 * Request pairing a warehouse type with a list of target ids; the two-argument constructor stores
 * the given list itself, not a copy.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.model.request;

import java.io.Serializable;
import java.util.List;

public class OnShelvesStagingReqBean implements Serializable {
    public String fromWarehouseType;//仓类型
    public List<Integer> toBinWhIds;//库位类型

    public OnShelvesStagingReqBean() {
    }

    public OnShelvesStagingReqBean(String fromWarehouseType, List<Integer> toBinWhIds) {
        this.fromWarehouseType = fromWarehouseType;
        this.toBinWhIds = toBinWhIds;
    }
}
