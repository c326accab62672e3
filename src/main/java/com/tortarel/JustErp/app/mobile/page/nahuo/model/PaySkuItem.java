/*
 * A pickup item extended with a paid quantity and an amount, both BigDecimal.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model;

import java.math.BigDecimal;

public class PaySkuItem extends PickupItem {

    public BigDecimal qty;
    public BigDecimal amount;
}
