package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;

/**
 * The purchase order a put-away is booked against, with its supplier, kept once the order has
 * been checked.
 */
public class CheckPoId implements Serializable {
    private int po_id;
    private int supplier_id;
    private String supplier_name;

    public int getPo_id() {
        return po_id;
    }

    public void setPo_id(int po_id) {
        this.po_id = po_id;
    }

    public int getSupplier_id() {
        return supplier_id;
    }

    public void setSupplier_id(int supplier_id) {
        this.supplier_id = supplier_id;
    }

    public String getSupplier_name() {
        return supplier_name;
    }

    public void setSupplier_name(String supplier_name) {
        this.supplier_name = supplier_name;
    }
}
