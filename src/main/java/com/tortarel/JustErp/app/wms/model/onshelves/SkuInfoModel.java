/*
 * One SKU being shelved, with serial numbers and batch data.
 */
package com.tortarel.JustErp.app.wms.model.onshelves;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SkuInfoModel {


    public String pic;
    public String Price;
    public BigDecimal Qty;
    public String SkuId;
    /**
     * Both serial lists start empty rather than null.
     */
    public List<String> SnList = new ArrayList<>();
    public List<String> PackSnList = new ArrayList<>();
    public String iId;

    public String BatchId = "";

    public String ProducedDate = "";

    public String ExpirationDate = "";

    public String bin = "";

    public String sku_id = "";

    public String name = "";

    public String PropertiesValue = "";

    /**
     * Boxed Integer, so it may be null; the pack's supplier_id is a primitive int.
     */
    public Integer SupplierId;
}
