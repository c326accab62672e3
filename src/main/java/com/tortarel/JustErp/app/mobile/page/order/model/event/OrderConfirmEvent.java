/*
 * Event carrying an order id and a sub-order id, both set at construction and publicly mutable
 * afterwards.
 */
package com.tortarel.JustErp.app.mobile.page.order.model.event;

/**
 * 订单确认事件
 */
public class OrderConfirmEvent {
    public String oid;//订单id
    public String ioid;//子单id

    public OrderConfirmEvent(String oid, String ioid) {
        this.oid = oid;
        this.ioid = ioid;
    }
}
