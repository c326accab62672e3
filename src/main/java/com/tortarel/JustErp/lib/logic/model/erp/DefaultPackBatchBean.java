/*
 * Holds one batch record for a SKU: batch id, expiry and creation text, a BigDecimal quantity, and
 * supplier id, code and name.
 */
package com.tortarel.JustErp.lib.logic.model.erp;

import java.io.Serializable;
import java.math.BigDecimal;

public class DefaultPackBatchBean implements Serializable {
    public String batch_id;
    public String expiration_date;
    public String created;
    public String sku_id;
    public BigDecimal qty;
    public int supplier_id;
    public String supplier_code;
    public String supplier_name;
}
