/*
 * Carries a skuSns list of strings as an event payload; the no-argument constructor leaves skuSns
 * null.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model.event;

import java.util.List;

public class CancenErrorEvent {
    public List<String> skuSns;

    public CancenErrorEvent() {
    }

    public CancenErrorEvent(List<String> skuSns) {
        this.skuSns = skuSns;
    }
}
