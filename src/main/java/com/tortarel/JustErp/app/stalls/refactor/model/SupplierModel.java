/*
 * Supplier option whose value and check_qty DrpHeadView passes on when it opens product selection.
 */
package com.tortarel.JustErp.app.stalls.refactor.model;

import java.io.Serializable;

public class SupplierModel implements Serializable{
    public String value;
    public String text;
    public boolean check_qty;
}
