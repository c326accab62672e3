/*
 * A serializable purchase-order header with int ids; created is kept as unparsed text.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

import java.io.Serializable;

public class SchedulePurchaserRespBean implements Serializable {

    public int po_id;
    public int co_id;
    public String created;
    public String seller;
    public String remark;

}
