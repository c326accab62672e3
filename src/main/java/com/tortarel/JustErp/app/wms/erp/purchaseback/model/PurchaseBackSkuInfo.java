/*
 * Holds SKU data for a purchase return, adding an IsP2DSn flag and serial-supplier code, id and
 * name to SkuInfo.
 */
package com.tortarel.JustErp.app.wms.erp.purchaseback.model;

import com.tortarel.JustErp.lib.logic.model.SkuInfo;

public class PurchaseBackSkuInfo extends SkuInfo {
    public boolean IsP2DSn;
    public String SnSupplierCode;
    public int SnSupplierId;
    public String SnSupplierName;
}
