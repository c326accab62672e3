/*
 * Serializable record of a failed order with its ids, print number and error message.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.model;

import java.io.Serializable;

public class InvalidIoBean implements Serializable {
    public String oId;
    public String lId;
    public String printNo;
    public String errMsg;
}
