/*
 * Event payload holding a skuSns list of strings; the empty constructor leaves the list null.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model.event;

import java.util.List;

public class RegErrorEvent {
    public List<String> skuSns;

    public RegErrorEvent() {
    }

    public RegErrorEvent(List<String> skuSns) {
        this.skuSns = skuSns;
    }
}
