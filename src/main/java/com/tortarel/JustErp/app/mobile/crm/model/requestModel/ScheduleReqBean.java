/*
 * Identifies the purchaser, supplier and supplier user for a schedule lookup. The request can be
 * narrowed by an order id or by a SKU id list. Each constructor fills the three ids, and any field
 * a constructor leaves out stays null.
 */
package com.tortarel.JustErp.app.mobile.crm.model.requestModel;

import java.io.Serializable;
import java.util.List;

public class ScheduleReqBean implements Serializable {
    /*
     * 采购商
     * */
    public String PurchaserCoId;
    /*
     * 供应商
     * */
    public String SupplierCoId;
    /*
     * 采购员
     * */
    public int SupplierId;
    /*
     * 销售单号, 补货管理必填，采购申请单（补货管理）详情页使用。
     * */
    public String PoId;
    /*
     * SKU ID
     * */
    public List<String> SkuIds;

    /**
     * Base form: PoId and SkuIds stay null.
     */
    public ScheduleReqBean(String purchaserCoId, String supplierCoId, int supplierId) {
        PurchaserCoId = purchaserCoId;
        SupplierCoId = supplierCoId;
        SupplierId = supplierId;
    }

    /**
     * Adds the order id. SkuIds stays null.
     */
    public ScheduleReqBean(String purchaserCoId, String supplierCoId, int supplierId, String poId) {
        PurchaserCoId = purchaserCoId;
        SupplierCoId = supplierCoId;
        PoId = poId;
        SupplierId = supplierId;
    }

    /**
     * Adds the SKU id list by storing the caller's reference. PoId stays null.
     */
    public ScheduleReqBean(String purchaserCoId, String supplierCoId, int supplierId, List<String> skuIds) {
        PurchaserCoId = purchaserCoId;
        SupplierCoId = supplierCoId;
        SupplierId = supplierId;
        SkuIds = skuIds;
    }
}
