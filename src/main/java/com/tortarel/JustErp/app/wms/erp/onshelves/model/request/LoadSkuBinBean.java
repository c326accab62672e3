/*
 * Serializable request for loading a SKU's bins, naming company, warehouse type, partner, pack,
 * SKU or serial, target warehouse ids, and mode flags.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.model.request;

import java.io.Serializable;
import java.util.List;

public class LoadSkuBinBean implements Serializable {
    public String FromCoId;
    public String FromWarehouseType;
    public String PartnerBId;
    public String PackId;
    public String SkuId;
    public String SkuSn;
    public List<Integer> ToBinWhIds;
    public String mobileBin;
    public boolean IsPurchaseInAndToBin;
    public boolean IsCombine;
    public boolean IsInit;
    public boolean IsShowTotalCount;
}
