package com.tortarel.JustErp.app.mobile.page.order.model.event;

/**
 * 调整订单刷新事件
 */
public class OrderChangeEvent {
}
