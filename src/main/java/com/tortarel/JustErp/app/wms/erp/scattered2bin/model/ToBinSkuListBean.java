/*
 * Serializable plain data holder with public fields for one SKU line in a bin task, such as its
 * bin, batch, pack, dates and picture.
 */
package com.tortarel.JustErp.app.wms.erp.scattered2bin.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class ToBinSkuListBean implements Serializable {
    public String BatchId;
    public String Bin;
    public String ExpirationDate;
    public String Name;

    public String PackId;

    /**
     * The quantities are BigDecimal, so they can hold fractional values and are null when unset.
     */
    public BigDecimal PickedQty;
    public BigDecimal Qty;


    public String Pic;
    public String ProducedDate;
    public String PropertiesValue;
    public String SkuId;
    public String WaveItemId;
}
