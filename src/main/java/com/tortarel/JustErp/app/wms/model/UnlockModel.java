/*
 * Serializable holder of one SKU's lock figures: unlock and orderable counts as int, the lock
 * count as a String.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;

public class UnlockModel implements Serializable {
    /**
     * unlock_qty : 80
     * sku_id : 法拉利_白_S
     * lock_qty : 80
     * orderable : 80
     */

    private int unlock_qty;
    private String sku_id;
    /**
     * Held as a String while the sibling counts are int, so comparing or adding it to them needs
     * parsing first.
     */
    private String lock_qty;
    private int orderable;

    public String getSku_id() {
        return sku_id;
    }

    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
    }

    public String getLock_qty() {
        return lock_qty;
    }

    public void setLock_qty(String lock_qty) {
        this.lock_qty = lock_qty;
    }

    public int getOrderable() {
        return orderable;
    }

    public void setOrderable(int orderable) {
        this.orderable = orderable;
    }

    public int getUnlock_qty() {
        return unlock_qty;
    }

    public void setUnlock_qty(int unlock_qty) {
        this.unlock_qty = unlock_qty;
    }
}
