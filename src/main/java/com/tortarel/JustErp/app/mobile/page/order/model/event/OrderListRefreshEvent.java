/*
 * Event with no fields, so its type alone is the whole signal.
 */
package com.tortarel.JustErp.app.mobile.page.order.model.event;

/**
 * 订单列表刷新事件
 */

public class OrderListRefreshEvent {
    public OrderListRefreshEvent() {
    }
}
