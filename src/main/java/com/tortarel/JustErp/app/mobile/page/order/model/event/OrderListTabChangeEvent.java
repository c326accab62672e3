/*
 * Event carrying one tab string; the no-argument constructor leaves it null until assigned.
 */
package com.tortarel.JustErp.app.mobile.page.order.model.event;

/**
 * 订单列表 tab 切换事件
 */
public class OrderListTabChangeEvent {
    public String tab;

    public OrderListTabChangeEvent() {
    }

    public OrderListTabChangeEvent(String tab) {
        this.tab = tab;
    }
}
