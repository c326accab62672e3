package com.tortarel.JustErp.app.mobile.page.nahuo.model.event;

/**
 * 订单详情界面刷新数据事件
 */

public class LoadDetailEvent {
}
