/*
 * One order in a sowing batch, held by its id as a string.
 */
package com.tortarel.JustErp.app.wms.erp.seed.model;

import java.io.Serializable;

public class SowOrderModel implements Serializable {

    public String orderId;
}
