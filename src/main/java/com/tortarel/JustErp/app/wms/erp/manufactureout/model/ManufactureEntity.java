/*
 * Payload of a manufacture-out submission: supplier, remark and item lines.
 */
package com.tortarel.JustErp.app.wms.erp.manufactureout.model;

import java.util.List;

/**
 * 加工出库单
 */
public class ManufactureEntity {
    public String supplierId;
    public String remark;
    public List<ManufactureSkuItem> items;
}
