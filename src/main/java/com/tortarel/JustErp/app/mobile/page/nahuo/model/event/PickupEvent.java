/*
 * Event payload carrying skuSns strings and, optionally, PickupRequest.SkuQty entries for the same
 * event.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model.event;

import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupRequest;

import java.util.List;

public class PickupEvent {
    public List<String> skuSns;
    public List<PickupRequest.SkuQty> skuList;

    public PickupEvent() {
    }

    /**
     * skuList stays null with this constructor; only the two-argument constructor sets it.
     */
    public PickupEvent(List<String> skuSns) {
        this.skuSns = skuSns;
    }

    public PickupEvent(List<String> skuSns, List<PickupRequest.SkuQty> skuList) {
        this.skuSns = skuSns;
        this.skuList = skuList;
    }
}
