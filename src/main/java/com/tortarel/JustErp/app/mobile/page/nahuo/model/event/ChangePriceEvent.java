/*
 * Event payload pairing a skuId with a new price, both held as strings; the empty constructor
 * leaves both null.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model.event;

public class ChangePriceEvent {
    public String skuId;
    public String price;

    public ChangePriceEvent() {
    }

    public ChangePriceEvent(String skuId, String price) {
        this.skuId = skuId;
        this.price = price;
    }
}
