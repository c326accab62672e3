/*
 * Serializable line sent on submit, carrying several quantity views of one SKU along with its
 * serial numbers.
 */
package com.tortarel.JustErp.app.wms.model.Shippingack;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class IoSubmitItem implements Serializable {
    public String sku_id;

    public BigDecimal qty;
    public BigDecimal PackedQty;
    public String name;
    public String properties_value;
    public String i_id;
    public BigDecimal un_qty;
    /**
     * Starts as an empty list, so serial numbers can be appended without a null check.
     */
    public List<String> sku_sn = new ArrayList<String>();
    public BigDecimal io_qty;
    public BigDecimal InoutQty;
    public BigDecimal reqty;
    public String CombineSkuId;
}
