/*
 * Holds one one-item-one-code entry. The constructor sets both strings to empty and qty to zero.
 */
package com.tortarel.JustErp.lib.logic.model.erp;

import java.io.Serializable;

public class OnceSkusModel implements Serializable {
    public String onceSkuId;
    public int qty;
    public String skuId;

    public OnceSkusModel() {
        onceSkuId = "";
        qty = 0;
        skuId = "";
    }
}
