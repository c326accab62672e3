/*
 * Event payload holding a skuSns list of strings; the empty constructor leaves the list null.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model.event;

import java.util.List;

public class LackEvent {
    public List<String> skuSns;

    public LackEvent() {
    }

    public LackEvent(List<String> skuSns) {
        this.skuSns = skuSns;
    }
}
