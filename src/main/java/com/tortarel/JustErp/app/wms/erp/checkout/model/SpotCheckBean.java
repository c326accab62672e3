/*
 * Serializable spot-check settings and progress: target quantity, method, quantity already
 * checked, and confirmed order count.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.model;

import java.io.Serializable;

public class SpotCheckBean implements Serializable {

    public int spotCheckQty;
    public String spotCheckWay;
    public int AlreadySpotCheckQty;
    public int confirmedIosQty;
}
