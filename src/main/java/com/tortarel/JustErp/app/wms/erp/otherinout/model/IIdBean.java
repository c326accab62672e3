/*
 * Serializable holder pairing a string id with a BigDecimal quantity.
 */
package com.tortarel.JustErp.app.wms.erp.otherinout.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class IIdBean implements Serializable {
    public String iid;
    public BigDecimal qty;
}
