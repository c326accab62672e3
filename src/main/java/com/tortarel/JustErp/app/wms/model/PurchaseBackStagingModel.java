/*
 * Holds the inputs for a purchase-return staging call: a bin or pack code, the pack type, two SKU
 * ids and a load type.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;

public class PurchaseBackStagingModel implements Serializable {

    public String binOrPack;
    public String packType;
    public String skuId;
    public String scanSkuId;
    public int loadType;
}
