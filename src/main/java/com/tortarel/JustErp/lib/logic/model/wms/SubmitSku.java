package com.tortarel.JustErp.lib.logic.model.wms;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One SKU line of a QC return to submit: the summed quantity and the unique codes scanned for it.
 */
public class SubmitSku implements Serializable {

    public String sku_id;
    public BigDecimal qty;
    public List<String> sku_sn = new ArrayList<>();
    public String IId;
    public String PropertiesValue;
    public String name;
    public String pic;
}
