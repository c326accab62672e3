/*
 * Event holding one public int, from, which stays 0 when built with the no-argument constructor.
 */
package com.tortarel.JustErp.app.mobile.page.order.model.event;

/**
 * Hourup 刷新列表
 */
public class HourupListRefreshEvent {
    public int from;

    public HourupListRefreshEvent() {
    }

    public HourupListRefreshEvent(int from) {
        this.from = from;
    }
}
