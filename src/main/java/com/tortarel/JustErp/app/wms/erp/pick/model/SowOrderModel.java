/*
 * Serializable because it is stored inside the serialized batch's order list.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model;

import java.io.Serializable;

public class SowOrderModel implements Serializable{

    public String orderId;
}
