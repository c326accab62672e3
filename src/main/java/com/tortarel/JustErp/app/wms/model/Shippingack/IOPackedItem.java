/*
 * Links a quantity to a pack id and a carry id, with a picked flag.
 */
package com.tortarel.JustErp.app.wms.model.Shippingack;

import java.math.BigDecimal;

public class IOPackedItem {
    public String carry_id;
    public String pack_id;
    public boolean picked;
    public BigDecimal qty;

    public IOPackedItem() {
    }

    /**
     * Sets the ids and quantity; picked keeps its default of false.
     */
    public IOPackedItem(String carry_id, String pack_id, BigDecimal qty) {
        this.carry_id = carry_id;
        this.pack_id = pack_id;
        this.qty = qty;
    }
}
