/*
 * One SKU's quantity in a supplier's pack, with batch, dates, colour and bin.
 */
package com.tortarel.JustErp.app.wms.model.ToPack;

import java.math.BigDecimal;

public class SupplierPackInfo {
    /**
     * Every field has a non-null default: empty strings, zero quantity and zero ids.
     */
    public String pack_id = "";
    public String suppliername = "";
    public String skuid = "";
    public BigDecimal qty = BigDecimal.ZERO;
    public int index_id = 0;
    public String remarks = "";
    public String skuname = "";
    public int supplierid = 0;
    public String batch_id="";
    public String produce_date="";
    public String expiration_date="";
    public String color="";
    public String bin  = "";
    public String i_id  = "";
}
