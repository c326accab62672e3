/*
 * Holds one pick step that takes stock from a bin and moves on to the next step, with SKU,
 * quantity, wave, batch, date and partner fields. Most string fields default to an empty string,
 * while bin, skuId, qty, supplier_id and packId stay null until they are assigned.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class OpenPackPickAndToNextModel implements Serializable {
    public String bin;
    public String skuId;
    public BigDecimal qty;
    public String supplier_id;
    public int waveId;
    public String skusn = "";
    public String batch_id = "";
    public String produced_date = "";
    public String expiration_date = "";
    public String PartnerBName = "";
    public String PartnerBId = "";
    public String OriginBin = ""; // 原库位
    public String packId;
    /**
     * Both flags start as false, so a model built with the no-argument constructor requests
     * neither a limited production batch nor a bin change.
     */
    public boolean is_limit_producedbatch = false;
    public boolean isChangeBin = false; // 是否需要改变库位

    public OpenPackPickAndToNextModel() {
    }
}
