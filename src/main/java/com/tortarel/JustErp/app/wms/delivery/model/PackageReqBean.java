/*
 * Serializable pair of an order id and an order type, both set through the only constructor.
 */
package com.tortarel.JustErp.app.wms.delivery.model;

import java.io.Serializable;

public class PackageReqBean implements Serializable {
    public String orderId;
    public int orderType;

    public PackageReqBean(String orderId, int orderType) {
        this.orderId = orderId;
        this.orderType = orderType;
    }
}
